package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Bowling in MicroEmulator (headless, 240x320, as the README's start does) and runs a scenario inside it:
 * the scenario class is loaded through the MIDlet's own class loader, so it reaches the running game's objects.
 */
public final class Emulator {

	/** Starts the MIDlet from an empty record store with the JAD's properties plus the given "NAME: value" lines. */
	public static MIDlet start(String... properties) throws Exception {
		end();
		// The file record store lives under this folder, so deleting it starts every test with no
		// saved data.
		delete(new File(System.getProperty("user.home"), ".microemulator"));
		return launch(properties);
	}

	/** Ends the running MIDlet as the phone does (destroyApp) and starts it again on the same record store. */
	public static MIDlet restart(String... properties) throws Exception {
		end();
		return launch(properties);
	}

	private static void end() throws Exception {
		MIDlet running = MIDletBridge.getCurrentMIDlet();
		if (running != null) {
			// Called by reflection because destroyApp is protected.
			running.getClass().getMethod("destroyApp", boolean.class).invoke(running, true);
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	private static MIDlet launch(String... properties) throws Exception {
		// Cleared so the wait below sees only the newly started MIDlet.
		MIDletBridge.setCurrentMIDlet(null);
		File jad = File.createTempFile("bowling", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		// The JAD's own lines come first, then each extra property on its own line.
		out.write(new String(Files.readAllBytes(Paths.get("Bowling.jad")), "UTF-8"));
		for (String p : properties) {
			out.write(p + "\n");
		}
		out.close();
		// test-classes is on the app classpath so scenario classes can load inside the MIDlet's
		// class loader.
		Headless.main(new String[] { "--appclasspath", "target/classes" + File.pathSeparator + "target/test-classes",
				"--rms", "file", "--resizableDevice", "240", "320", "com.ixtatec.bowling.Bowling", "--propertiesjad", jad.getPath() });
		// Waits up to 100 × 50 ms = 5 s. After that it may return null.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
			Thread.sleep(50);
		}
		return MIDletBridge.getCurrentMIDlet();
	}

	/** Runs the scenario (a Runnable) inside the running MIDlet's class loader; its failures are the test's. */
	public static void run(Class<? extends Runnable> scenario) throws Exception {
		ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		((Runnable) loader.loadClass(scenario.getName()).getDeclaredConstructor().newInstance()).run();
	}
}
