/* Stand-in for JSR-256 (javax.microedition.sensor), which MicroEmulator lacks; only the members the game calls.
   The one sensor behind it is org.microemu.cldc.sensor.Connection. */
package javax.microedition.sensor;

import org.microemu.cldc.sensor.Connection;

public final class SensorManager {

	public static SensorInfo[] findSensors(String quantity, String contextType) {
		if ("acceleration".equals(quantity) && (contextType == null || "user".equals(contextType))) {
			return new SensorInfo[] { Connection.INFO };
		}
		return new SensorInfo[0];
	}
}
