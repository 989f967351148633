/* Stand-in for JSR-256 (javax.microedition.sensor), which MicroEmulator lacks; only the members the game calls.
   The one sensor behind it is org.microemu.cldc.sensor.Connection. */
package javax.microedition.sensor;

public class MeasurementRange {

	private final double largest;

	public MeasurementRange(double smallest, double largest, double resolution) {
		this.largest = largest;
	}

	public double getLargestValue() {
		return largest;
	}
}
