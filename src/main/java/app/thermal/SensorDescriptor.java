package app.thermal;

/**
 * zoneCount is the only mutable field; the rest are fixed at construction.
 */
public class SensorDescriptor {
	public SensorDescriptor(String path, String type, String label, int zoneCount) {
		this.path = path;
		this.type = type;
		this.label = label;
		this.zoneCount = zoneCount;
	}

	public final String path;
	public final String type;
	public final String label;
	public int zoneCount;
}
