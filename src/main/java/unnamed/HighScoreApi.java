/*
 * Makes static request/response calls to a remote score service. Each call opens a connection
 * through HttpHelper, writes an operation name and its arguments, and reads an int status,
 * sometimes followed by a UTF string. Exceptions are swallowed, so the method's default return
 * value stands. Streams and the connection are closed in finally.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.HttpConnection;

public final class HighScoreApi extends HttpHelper {

	/**
	 * Returns the server's count, or -1 on any failure. The reply string is appended to message.
	 * Null data or sig is sent as an empty string.
	 */
	public static int submitHighScore(int score, String data, String sig, StringBuffer message) {
		int count = -1;
		HttpConnection conn = null;
		DataInputStream in = null;
		DataOutputStream out = null;
		try {
			conn = openConnection();
			out = openOutput(conn, 1);
			out.writeUTF("addHighScore");
			out.writeInt(score);
			out.writeUTF(data == null ? "" : data);
			out.writeUTF(sig == null ? "" : sig);
			in = openInput(conn);
			count = in.readInt();
			String encData = in.readUTF();
			message.append(encData);
		} catch (Exception e) {}
		finally {
			HttpHelper.closeAll(in, out, conn);
		}
		return count;
	}

	/**
	 * The returned stream is positioned after the count. The caller must close it. Null is
	 * returned when the count is negative or the call fails.
	 */
	public static DataInputStream fetchHighScores(int from, int count, String clientId) {
		HttpConnection conn = null;
		DataInputStream in = null;
		DataOutputStream out = null;
		try {
			conn = openConnection();
			out = openOutput(conn, 1);
			out.writeUTF("getHighScore");
			out.writeInt(from);
			out.writeInt(count);
			out.writeUTF(clientId == null ? "" : clientId);
			in = openInput(conn);
			count = in.readInt();
			if ((count >= 0)) return in;
			in.close();
			in = null;
		} catch (Exception e) {
			// on failure everything is closed here and nothing is returned
			HttpHelper.closeAll(in, out, conn);
			in = null;
			out = null;
			conn = null;
		}
		finally {
			// in is passed as null so that a returned stream stays open. The output stream and
			// connection are closed either way.
			HttpHelper.closeAll(null, out, conn);
		}
		return in;
	}

	/**
	 * Returns 0 on failure, and prop is then left as it was.
	 */
	public static int lookupUserProperty(String id, StringBuffer prop) {
		int count = 0;
		HttpConnection conn = null;
		DataInputStream in = null;
		DataOutputStream out = null;
		try {
			conn = openConnection();
			out = openOutput(conn, 1);
			out.writeUTF("LookupUserProp");
			out.writeUTF(id);
			in = openInput(conn);
			count = in.readInt();
			String property = in.readUTF();
			prop.append(property);
		} catch (Exception e) {
		} finally {
			HttpHelper.closeAll(in, out, conn);
		}
		return count;
	}

	public static int rateGame(int rating, String id) {
		int ret = 0;
		HttpConnection conn = null;
		DataInputStream in = null;
		DataOutputStream out = null;
		try {
			conn = openConnection();
			out = openOutput(conn, 1);
			out.writeUTF("RATEGAME");
			out.writeInt(rating);
			// The id is optional and is omitted from the request when null.
			if (id != null) out.writeUTF(id);
			in = openInput(conn);
			ret = in.readInt();
		} catch (Exception e) {
		} finally {
			HttpHelper.closeAll(in, out, conn);
		}
		return ret;
	}

	public static int registerUser(String prop, String enc, StringBuffer guid) {
		int ret = 0;
		HttpConnection conn = null;
		DataInputStream in = null;
		DataOutputStream out = null;
		try {
			conn = openConnection();
			out = openOutput(conn, 1);
			out.writeUTF("REGISTERUSER");
			out.writeUTF(prop);
			if (enc != null) out.writeUTF(enc);
			in = openInput(conn);
			ret = in.readInt();
			String data = in.readUTF();
			guid.append(data);
		} catch (Exception e) {
		} finally {
			HttpHelper.closeAll(in, out, conn);
		}
		return ret;
	}

}
