/*
 * Owns the game thread and its pause handshake. pauseState moves through 0 (running), 1
 * (suspending), 2 (suspended) and 3 (resuming). suspendThread requests a pause, the run loop parks
 * itself, and resumeThread wakes it with notifyAll. Each transition here is synchronized on this
 * object.
 */
package unnamed;

public abstract class GameThread extends PersistentRecord implements Runnable {
	
	protected GameThread() {}
	
	volatile boolean running;
	public volatile int pauseState = 0;	//0:running 1:suspending 2:suspended 3:resuming
	Thread thread;
	public abstract void onStart();
	public abstract void onDestroy();
	public abstract void onResume();
	public abstract void onSuspend();
	
	public abstract void run();
	
	public final synchronized void startThread() {
		// A second call, once the thread exists, only resumes it.
		if (thread == null && running) {
			pauseState = 0;
			(thread = new Thread(this)).start();
		} else 
			resumeThread();
	}
	
	public final synchronized void resumeThread() {
		if (pauseState == 1) {
			pauseState = 3;	//still running, not really pause the thread
		} else if (pauseState != 3) {
			pauseState = 0;
			notifyAll();
		}
	}
	
	public final synchronized void suspendThread() {
  		onSuspend();
		if (running && pauseState != 2) {
			pauseState = 1;
		}
  	}
	
	public final void showNotify() {
  		resumeThread();
  	}
	
	
  	public final void hideNotify() {
  		suspendThread();
  	}

}
