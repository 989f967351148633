/*
 * Reads the device accelerometer through the mobile sensor API and exposes per-channel values. The
 * constructor opens the first "acceleration" sensor, registers this object as its data listener
 * with a buffer of 5, and records up to three channel names and each channel's largest range
 * value. dataReceived matches incoming channels by name and stores the latest value and the change
 * from the previous one. The getters return 0 unless the static accel or tilt flag is set.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

public final class SensorReader implements DataListener {
  public static boolean accelEnabled = false;
  public static boolean tiltEnabled = false;
  public static boolean shakeEnabled = false;

  private int[] lastValues;
  private String[] channelNames;
  private int[] channelRanges;
  /**
   * Per channel, [0] is the newest change and [1] the one before it.
   */
  private int[][] deltaHistory;
  private static int countA = 0;
  private static int countB = 0;
  private static int countC = 0;

  private String microeditionVersion;

  public SensorReader() {
    this.channelNames = new String[3];
    this.lastValues = new int[3];
    this.channelRanges = new int[3];
    this.deltaHistory = new int[3][2];
    // A missing sensor-API property marks the device "Unsupported" and skips sensor setup.
    this.microeditionVersion = System.getProperty("microedition.sensor.version");

    if (this.microeditionVersion != null) {
      SensorInfo[] sensors = SensorManager.findSensors("acceleration", "user");

      if (sensors.length > 0) {
        try {
          SensorConnection connection = (SensorConnection) Connector.open(sensors[0].getUrl());
          connection.setDataListener(this, 5);
        } catch (Exception e) {
          // When opening fails, names stay null and ranges 0, so incoming data matches no channel.
          return;
        }

        ChannelInfo[] channels = sensors[0].getChannelInfos();
        this.channelRanges[0] = (int) channels[0].getMeasurementRanges()[0].getLargestValue();
        this.channelRanges[1] = (int) channels[1].getMeasurementRanges()[0].getLargestValue();
        this.channelRanges[2] = (int) channels[2].getMeasurementRanges()[0].getLargestValue();

        int count;
        // At most three channel names are kept to match the fixed arrays.
        if (channels.length > 3) {
          count = 3;
        } else {
          count = channels.length;
        }

        for (int i = 0; i < count; i++) {
          this.channelNames[i] = channels[i].getName();
        }
      }
    } else {
      this.microeditionVersion = "Unsupported";
    }
  }

  public final void dataReceived(SensorConnection sender, Data[] data, boolean isDataLost) {
    if (!accelEnabled && !tiltEnabled) {
      return;
    }
  
    for (int i = 0; i < data.length; i++) {
      String channelName = data[i].getChannelInfo().getName();
      // Only the first value of each delivered batch is used.
      int currentValue = data[i].getIntValues()[0];
  
      if (channelName.equals(this.channelNames[0])) {
        // Moves the previous change into slot 1 before the new one is written.
        for (int j = 1; j > 0; j--) {
          this.deltaHistory[0][j] = this.deltaHistory[0][j - 1];
        }
    
        this.deltaHistory[0][0] = currentValue - this.lastValues[0];
        this.lastValues[0] = currentValue;
      } else if (channelName.equals(this.channelNames[1])) {
        for (int j = 1; j > 0; j--) {
          this.deltaHistory[1][j] = this.deltaHistory[1][j - 1];
        }
    
        this.deltaHistory[1][0] = currentValue - this.lastValues[1];
        this.lastValues[1] = currentValue;
      } else if (channelName.equals(this.channelNames[2])) {
        for (int j = 1; j > 0; j--) {
          this.deltaHistory[2][j] = this.deltaHistory[2][j - 1];
        }
    
        this.deltaHistory[2][0] = currentValue - this.lastValues[2];
        this.lastValues[2] = currentValue;
      }
    }
  }

  public final int getPercent(int sensorIndex) {
    if (!accelEnabled && !tiltEnabled) {
      return 0;
    }

    // Value as a percent of range: 5 of a range of 20 gives 25; an index outside 0..2 gives 0.
    return ((sensorIndex < 0) || (sensorIndex >= 3) ? 0 :
      100 * this.lastValues[sensorIndex] / this.channelRanges[sensorIndex]);
  }

  public final int getDelta(int sensorIndex) {
    if (!accelEnabled && !tiltEnabled) {
      return 0;
    }

    // Unlike getPercent, this has no index check, so an index outside 0..2 throws.
    return this.deltaHistory[sensorIndex][0];
  }

  public final int getRange(int sensorIndex) {
    if (!accelEnabled && !tiltEnabled) {
      return 0;
    }

    return this.channelRanges[sensorIndex];
  }
}
