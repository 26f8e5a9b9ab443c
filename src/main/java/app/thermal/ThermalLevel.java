/*
 * Immutable holder for one integer level value.
 */
package app.thermal;

public class ThermalLevel {
	public ThermalLevel(int level) {
		this.level = level;
	}

	public final int level;
}
