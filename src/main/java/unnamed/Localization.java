package unnamed;

import javax.microedition.midlet.MIDlet;

/** The language the MIDlet runs in: the chosen text table's code, or the phone's own locale. */
public final class Localization {
	public static String language;

	public static void setLanguage(MIDlet midlet, String code) {
		language = code;
	}

	public static void setLanguage(MIDlet midlet) {
		String locale = System.getProperty("microedition.locale");
		setLanguage(midlet, locale == null || locale.length() < 2 ? "en" : locale.substring(0, 2));
	}
}
