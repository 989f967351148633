/* Stand-in accelerometer for JSR-256, which MicroEmulator lacks. MicroEmulator's Connector opens a "sensor:" URL
   through org.microemu.cldc.<scheme>.Connection, so this class is that sensor: one acceleration sensor with three
   int channels axis_x, axis_y, axis_z (milli-g, range -2000..2000). It makes up no readings: feed(x, y, z) hands one
   reading of each channel to the listeners of the connections open at that moment. */
package org.microemu.cldc.sensor;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.MeasurementRange;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements SensorConnection, ConnectionImplementation {

	public static final String URL = "sensor:acceleration;contextType=user;model=stub";

	static final Channel[] CHANNELS = { new Channel("axis_x"), new Channel("axis_y"), new Channel("axis_z") };

	public static final SensorInfo INFO = new SensorInfo() {
		public String getUrl() {
			return URL;
		}

		public ChannelInfo[] getChannelInfos() {
			return CHANNELS;
		}
	};

	private static final Vector open = new Vector();

	private DataListener listener;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		if (!name.startsWith("sensor:acceleration")) {
			throw new ConnectionNotFoundException(name);
		}
		Connection c = new Connection();
		open.addElement(c);
		return c;
	}

	public void setDataListener(DataListener listener, int bufferSize) {
		this.listener = listener;
	}

	public void close() {
		open.removeElement(this);
	}

	/** Hands one reading (x, y, z) to every open connection's listener, as the device would. */
	public static void feed(int x, int y, int z) {
		int[] values = { x, y, z };
		Data[] data = new Data[3];
		for (int i = 0; i < 3; i++) {
			data[i] = new Reading(CHANNELS[i], values[i]);
		}
		Object[] conns = open.toArray();
		for (int i = 0; i < conns.length; i++) {
			Connection c = (Connection) conns[i];
			if (c.listener != null) {
				c.listener.dataReceived(c, data, false);
			}
		}
	}

	static final class Channel implements ChannelInfo {
		private final String name;

		Channel(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public MeasurementRange[] getMeasurementRanges() {
			return new MeasurementRange[] { new MeasurementRange(-2000, 2000, 1) };
		}
	}

	static final class Reading implements Data {
		private final ChannelInfo channel;
		private final int value;

		Reading(ChannelInfo channel, int value) {
			this.channel = channel;
			this.value = value;
		}

		public ChannelInfo getChannelInfo() {
			return channel;
		}

		public int[] getIntValues() {
			return new int[] { value };
		}
	}
}
