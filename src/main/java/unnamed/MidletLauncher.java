/*
 * Opens a URL through the platform and then destroys the application, ignoring any exception from
 * either step.
 */
package unnamed;

public abstract class MidletLauncher extends GameLoop {

	public static void launchUrl(String url) {
		try {
			GameMidlet.instance.platformRequest(url);
			GameMidlet.instance.destroyApp(true);
		} catch (Exception e) {
		}
	}

}
