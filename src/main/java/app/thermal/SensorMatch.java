/*
 * Records whether a sensor name was found and its list index, which is -1 when absent.
 */
package app.thermal;

public class SensorMatch {
	public final boolean found;
	public final int index;
	
	public SensorMatch(boolean found, int index) {
		this.found = found;
		this.index = index;
	}
}
