/*
 * Runs community server requests one at a time, oldest first, on a worker thread of its own. Each
 * queue method packs a type number, the listener and its arguments into an Object array. run takes
 * that array off the Vector, makes the blocking call outside the lock, and then reports back
 * through the listener while holding the lock. stop sets its flag under that same lock, so no
 * listener call starts after stop returns.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class RequestQueue implements Runnable {

	private final Vector requests = new Vector();

	private boolean stopped;

	/**
	 * The worker starts as soon as the queue is built and waits on the empty Vector.
	 */
	public RequestQueue() {
		new Thread(this).start();
	}

	public void queueNickname(Listener l) {
		add(new Object[] { new Integer(0), l });
	}

	public void queueLogin(String name, String pin, Listener l) {
		add(new Object[] { new Integer(1), l, name, pin });
	}

	public void queueScore(int score, String data, String sig, Listener l) {
		add(new Object[] { new Integer(2), l, new Integer(score), data, sig });
	}

	public void queueSubmit(int score, String data, Listener l) {
		add(new Object[] { new Integer(3), l, new Integer(score), data, null });
	}

	public void queueRating(int rating, String id, Listener l) {
		add(new Object[] { new Integer(4), l, new Integer(rating), id });
	}

	public void queueHighScores(String clientId, int from, Listener l) {
		add(new Object[] { new Integer(5), l, clientId, new Integer(from) });
	}

	public void queueRecommended(Listener l) {
		add(new Object[] { new Integer(6), l });
	}

	public void stop() {
		synchronized (requests) {
			stopped = true;
			// notify wakes the waiting worker so it sees the flag and returns. Requests still
			// queued are then dropped unanswered.
			requests.notify();
		}
	}

	private void add(Object[] request) {
		synchronized (requests) {
			requests.addElement(request);
			requests.notify();
		}
	}

	public void run() {
		while (true) {
			Object[] r;
			synchronized (requests) {
				// The condition is checked again after every wake, so a spurious wake or an
				// interrupt goes back to waiting.
				while (!stopped && requests.isEmpty()) {
					try {
						requests.wait();
					} catch (InterruptedException e) {}
				}
				if (stopped) return;
				r = (Object[]) requests.elementAt(0);
				requests.removeElementAt(0);
			}
			StringBuffer sb = new StringBuffer();
			int type = ((Integer) r[0]).intValue();
			switch (type) {
			case 0: {
				int ret = HighScoreApi.lookupUserProperty("nickname", sb);
				synchronized (requests) {
					if (stopped) return;
					if (ret > 0) ((Listener) r[1]).setPlayerName(ret, sb.toString());
					else ((Listener) r[1]).setPlayerPosition(0, ret);
				}
				break;
			}
			case 1: {
				int ret = HighScoreApi.registerUser((String) r[2], (String) r[3], sb);
				synchronized (requests) {
					if (stopped) return;
					if (ret > 0) ((Listener) r[1]).showDialog(ret, (String) r[2], sb.toString());
					else ((Listener) r[1]).showDialogCode(ret, sb.toString(), ret);
				}
				break;
			}
			case 2:
			case 3: {
				int ret = HighScoreApi.submitHighScore(((Integer) r[2]).intValue(), (String) r[3], (String) r[4], sb);
				synchronized (requests) {
					if (stopped) return;
					// For a submit (type 3), only a result of zero or more reaches the listener
					// and a negative one calls nothing. For a score (type 2), a negative result
					// goes to removePlayer.
					if (type == 3) {
						if (ret >= 0) ((Listener) r[1]).sendNamedChat(ret, 0, sb.toString());
					} else if (ret >= 0) ((Listener) r[1]).sendChatLine(ret, 0, sb.toString());
					else ((Listener) r[1]).removePlayer(ret);
				}
				break;
			}
			case 4: {
				int ret = HighScoreApi.rateGame(((Integer) r[2]).intValue(), (String) r[3]);
				synchronized (requests) {
					if (stopped) return;
					if (ret > 0) ((Listener) r[1]).setPlayerLevel(0, ret);
					else ((Listener) r[1]).clearPlayer(ret);
				}
				break;
			}
			case 5: {
				// If the stream is null or the body is short, a read throws. The catch then leaves
				// p null and the listener gets kickPlayer(-1).
				DataInputStream in = HighScoreApi.fetchHighScores(((Integer) r[3]).intValue(), 10, (String) r[2]);
				Packet p = null;
				try {
					p = new Packet();
					// Reply layout: an int count, then that many pairs of a UTF name and an int
					// score, then the player's int rank.
					p.count = in.readInt();
					p.names = new String[p.count];
					p.scores = new int[p.count];
					for (int i = 0; i < p.count; i++) {
						p.names[i] = in.readUTF();
						p.scores[i] = in.readInt();
					}
					p.ownRank = in.readInt();
				} catch (Exception e) {
					p = null;
				}
				HttpHelper.closeAll(in, null, null);
				synchronized (requests) {
					if (stopped) return;
					if (p != null) ((Listener) r[1]).addPlayer(0, p, null, p.ownRank);
					else ((Listener) r[1]).kickPlayer(-1);
				}
				break;
			}
			case 6: {
				int ret = -1;
				Vector list = new Vector();
				HttpConnection conn = null;
				DataInputStream in = null;
				DataOutputStream out = null;
				try {
					conn = HttpHelper.openConnection();
					// The request body is only the UTF command name. openInput sends it and
					// buffers the reply.
					out = HttpHelper.openOutput(conn, 1);
					out.writeUTF("getRecommended");
					in = HttpHelper.openInput(conn);
					// The reply is an int count followed by that many UTF names. Any exception
					// sets ret to -1, which goes to resetPlayer.
					ret = in.readInt();
					for (int i = 0; i < ret; i++) {
						list.addElement(in.readUTF());
					}
				} catch (Exception e) {
					ret = -1;
				} finally {
					HttpHelper.closeAll(in, out, conn);
				}
				synchronized (requests) {
					if (stopped) return;
					if (ret >= 0) ((Listener) r[1]).updatePlayerList(ret, list);
					else ((Listener) r[1]).resetPlayer(ret);
				}
				break;
			}
			}
		}
	}

}
