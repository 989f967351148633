package unnamed;

import java.lang.reflect.Field;
import org.junit.Test;

public class ProbeCommunityTmpTest {
	static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			return "?" + e;
		}
	}
	public static class Probe extends Scenario {
		public void run() {
			String last = "";
			for (int t = 0; t < 300; t++) {
				BowlingScreen g = canvas().gameLogic;
				String now = "state " + canvas().currentState() + " stage " + canvas().stage + (g == null ? "" : " game " + get(g, "state") + " flick " + SensorReader.accelEnabled);
				if (!now.equals(last)) System.err.println("P " + t + " " + now);
				last = now;
				if (t % 20 == 10 && t < 200) press(FIRE);
				sleep(100);
			}
		}
	}
	@Test
	public void probe() throws Exception {
		Emulator.start();
		Emulator.run(Probe.class);
	}
}
