/* Stand-in for the operator's community server (the real one can't be had). Plain Java, run with
     java -cp target/classes stub.CommunityServer PORT [recommended game title ...]
   It answers HighScoreApi's POSTs (body: writeUTF(command) then the arguments; answer read with DataInputStream):
     LookupUserProp  UTF id                   -> int status (1 found, -40 not registered), UTF nickname
     REGISTERUSER    UTF name [, UTF pin]     -> int status (1 ok, -40 name taken, -41 no name), UTF message
     addHighScore    int score, UTF, UTF      -> int status (rank, >= 0; -40 not registered), UTF message
     getHighScore    int from, int n, UTF     -> int count, int count, count x (UTF name, int score), int own rank (0 none)
     RATEGAME        int rating [, UTF id]    -> int status (number of ratings; -1 rating not 0..10)
     getRecommended                           -> int count, count x UTF title (the titles given on the command line)
   The handset is known by its address, as an operator gateway knows the subscriber. Everything is kept in memory. */
package stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class CommunityServer implements HttpHandler {

	private final HttpServer server;
	private final String[] recommended;
	private final Hashtable names = new Hashtable(); // subscriber address -> name
	private final Hashtable pins = new Hashtable(); // name -> PIN ("" when none)
	private final Vector scoreNames = new Vector(); // best first
	private final Vector scores = new Vector();
	private final Vector ratings = new Vector();

	public CommunityServer(int port, String[] recommended) throws IOException {
		this.recommended = recommended;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		String[] titles = new String[args.length - 1];
		System.arraycopy(args, 1, titles, 0, titles.length);
		CommunityServer s = new CommunityServer(Integer.parseInt(args[0]), titles);
		System.out.println("community stand-in on http://127.0.0.1:" + s.getPort() + "/");
	}

	public void handle(HttpExchange ex) throws IOException {
		InputStream body = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[512];
		for (int n; (n = body.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		int code = 200;
		try {
			String who = ex.getRemoteAddress().getAddress().getHostAddress();
			answer(who, new DataInputStream(new ByteArrayInputStream(buf.toByteArray())), new DataOutputStream(answer));
		} catch (IOException e) {
			code = 400;
			answer.reset();
		}
		ex.sendResponseHeaders(code, answer.size() == 0 ? -1 : answer.size());
		ex.getResponseBody().write(answer.toByteArray());
		ex.close();
	}

	private synchronized void answer(String who, DataInputStream in, DataOutputStream out) throws IOException {
		String cmd = in.readUTF();
		String name = (String) names.get(who);
		if (cmd.equals("LookupUserProp")) {
			in.readUTF();
			out.writeInt(name == null ? -40 : 1);
			out.writeUTF(name == null ? "" : name);
		} else if (cmd.equals("REGISTERUSER")) {
			String wanted = in.readUTF().trim();
			String pin = in.available() > 0 ? in.readUTF() : "";
			String owner = null;
			for (java.util.Enumeration e = names.keys(); e.hasMoreElements();) {
				String k = (String) e.nextElement();
				if (wanted.equalsIgnoreCase((String) names.get(k))) owner = k;
			}
			if (wanted.length() == 0) {
				out.writeInt(-41);
				out.writeUTF("Please enter a name.");
			} else if (owner != null && !owner.equals(who) && (pin.length() == 0 || !pin.equals(pins.get(names.get(owner))))) {
				out.writeInt(-40);
				out.writeUTF("The name " + wanted + " is taken.");
			} else {
				if (owner != null) wanted = (String) names.remove(owner);
				names.put(who, wanted);
				pins.put(wanted, pin);
				out.writeInt(1);
				out.writeUTF("Welcome, " + wanted + "!");
			}
		} else if (cmd.equals("addHighScore")) {
			int score = in.readInt();
			in.readUTF();
			in.readUTF();
			if (name == null) {
				out.writeInt(-40);
				out.writeUTF("Register a name first.");
				return;
			}
			int rank = 0;
			while (rank < scores.size() && ((Integer) scores.elementAt(rank)).intValue() >= score) rank++;
			scores.insertElementAt(new Integer(score), rank);
			scoreNames.insertElementAt(name, rank);
			out.writeInt(rank + 1);
			out.writeUTF("Score " + score + " is number " + (rank + 1) + " of " + scores.size() + ".");
		} else if (cmd.equals("getHighScore")) {
			int from = in.readInt();
			int n = Math.max(0, Math.min(in.readInt(), scores.size() - from));
			out.writeInt(n);
			out.writeInt(n);
			for (int i = from; i < from + n; i++) {
				out.writeUTF((String) scoreNames.elementAt(i));
				out.writeInt(((Integer) scores.elementAt(i)).intValue());
			}
			out.writeInt(scoreNames.indexOf(name) + 1);
		} else if (cmd.equals("RATEGAME")) {
			int rating = in.readInt();
			if (rating < 0 || rating > 10) {
				out.writeInt(-1);
				return;
			}
			ratings.addElement(new Integer(rating));
			out.writeInt(ratings.size());
		} else if (cmd.equals("getRecommended")) {
			out.writeInt(recommended.length);
			for (int i = 0; i < recommended.length; i++) {
				out.writeUTF(recommended[i]);
			}
		} else {
			throw new IOException("unknown command " + cmd);
		}
	}
}
