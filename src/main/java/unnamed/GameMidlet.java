/*
 * Ties the MIDlet lifecycle to one shared GameLoop: the constructor publishes both as statics and
 * shows the loop, start and pause resume or suspend its thread, and destroy stops it.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet {
  public static GameMidlet instance;
  public static GameLoop display;

  public GameMidlet(GameLoop gl) {
    instance = this;
    display = gl;
    Display.getDisplay(this).setCurrent(gl);
  }

  protected void startApp() {
    display.startThread();
  }

  protected void pauseApp() {
    display.suspendThread();
  }

  public void destroyApp(boolean unconditional) {
    display.running = false;
    display.resumeThread();
    // The join is skipped on the loop's own thread, where a thread waiting for itself would never
    // return.
    if (Thread.currentThread() != display.thread) {
      try {
        display.thread.join();
      } catch (Exception e) {
      }
    }
  }
}
