/*
 * Posts a request to the URL in the COMMUNITYSERVERURL application property, reads the whole reply
 * into memory, and closes the streams and the connection while ignoring failures.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpHelper {

	protected static HttpConnection openConnection() throws IOException {
		HttpConnection conn = (HttpConnection) Connector.open(GameMidlet.instance.getAppProperty("COMMUNITYSERVERURL"));
		conn.setRequestMethod(HttpConnection.POST);
		return conn;
	}

	protected static DataOutputStream openOutput(HttpConnection conn, int mode) throws IOException {
		return conn.openDataOutputStream();
	}

	protected static DataInputStream openInput(HttpConnection conn) throws IOException {
		// Asking for the response code sends the request. Any status other than 200 throws an
		// IOException carrying the code.
		if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.openInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		int n;
		try {
			// The body is buffered until read returns 0 or -1, so the caller can parse the
			// returned stream after the network stream is closed.
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return new DataInputStream(new ByteArrayInputStream(body.toByteArray()));
	}

	public static void closeAll(DataInputStream in, DataOutputStream out, HttpConnection conn) {
		// Each close has its own try, so one failure does not stop the others. Null arguments are
		// skipped.
		try {
			if (in != null) in.close();
		} catch (Exception e) {}
		try {
			if (out != null) out.close();
		} catch (Exception e) {}
		try {
			if (conn != null) conn.close();
		} catch (Exception e) {}
	}

}
