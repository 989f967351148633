package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import stub.CommunityServer;

/** Community requests (OPERATORCOMMUNITY=CNG) against the stand-in server on a local port. */
public class CommunityTest {

	/**
	 * Set before the emulator starts, so registerFromAnotherHandset can reach the server.
	 */
	static int port;

	public static class Requests extends Scenario {
		public void run() {
			waitFor(5, 1, 10000);
			press(FIRE); // sound prompt; then the nickname lookup finds no name here
			waitFor(5, 34, 5000);
			press(FIRE);
			waitFor(5, 35, 2000);
			type("2");
			sleep(1200);
			// The pause after "2" commits A before "22" enters B.
			type("22"); // "AB", which another handset holds
			sleep(1200);
			press(FIRE);
			waitFor(5, 36, 2000);
			type("1234");
			press(FIRE);
			waitFor(5, 37, 5000);
			assertEquals("The name AB is taken.", new String(canvas().getBuffer()));

			canvas().getQueue().queueLogin("ANN", "1234", canvas().getEvents());
			waitFor(5, 39, 5000);
			assertEquals("Welcome, ANN!", new String(canvas().getBuffer()));
			canvas().requestCursorLogin(150); // the score a finished game submits
			waitFor(5, 63, 5000);
			assertEquals("Score 150 is number 1 of 1.", new String(canvas().getBuffer()));
			canvas().setStage(45); // the community menu: top ten, rate, recommended
			press(FIRE);
			waitFor(5, 44, 5000);
			assertEquals("ANN", canvas().getItem().names[0]);
			assertEquals(150, canvas().getItem().scores[0]);
			assertEquals(1, canvas().getItem().ownRank);
			canvas().setStage(45);
			press(DOWN);
			press(FIRE);
			waitFor(5, 40, 2000);
			press(DOWN);
			press(FIRE);
			waitFor(5, 41, 5000);
			canvas().setStage(45);
			press(DOWN);
			press(DOWN);
			press(FIRE);
			waitFor(5, 47, 5000);
			assertEquals("Golf", InputForm.options.elementAt(0));
		}
	}

	public static class Timeout extends Scenario {
		public void run() {
			canvas().setStage(45);
			press(FIRE);
			waitFor(5, 32, 2000);
			canvas().sequence.setWidth(300); // the connecting screen's 60 s wait, shortened
			waitFor(5, 43, 5000);
		}
	}

	@Test
	public void requestsReachTheirScreensAndTimeOut() throws Exception {
		// Port 0 lets the system pick a free port.
		CommunityServer server = new CommunityServer(0, new String[] { "Golf" });
		port = server.getPort();
		registerFromAnotherHandset("AB", "9999");
		Emulator.start("OPERATORCOMMUNITY: CNG", "COMMUNITYSERVERURL: http://127.0.0.1:" + port + "/");
		Emulator.run(Requests.class);
		server.stop();
		// Connections on this port queue up but are never read or answered, so the request can
		// only end by the screen's timeout.
		ServerSocket silent = new ServerSocket(port); // takes the request and never answers
		Emulator.run(Timeout.class);
		silent.close();
	}

	/** REGISTERUSER sent from 127.0.0.2, which the server takes for another subscriber. */
	static void registerFromAnotherHandset(String name, String pin) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(body);
		d.writeUTF("REGISTERUSER");
		d.writeUTF(name);
		d.writeUTF(pin);
		Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName("127.0.0.2"), 0);
		OutputStream out = s.getOutputStream();
		// A bare HTTP/1.0 POST, where Content-Length tells the server where the body ends.
		out.write(("POST / HTTP/1.0\r\nContent-Length: " + body.size() + "\r\n\r\n").getBytes());
		out.write(body.toByteArray());
		// Waits for the first reply byte, so the name is taken before the game asks for it.
		assertTrue(s.getInputStream().read() > 0);
		s.close();
	}
}
