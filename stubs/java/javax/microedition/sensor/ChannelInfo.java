/* Stand-in for JSR-256 (javax.microedition.sensor), which MicroEmulator lacks; only the members the game calls.
   The one sensor behind it is org.microemu.cldc.sensor.Connection. */
package javax.microedition.sensor;

public interface ChannelInfo {

	String getName();

	MeasurementRange[] getMeasurementRanges();
}
