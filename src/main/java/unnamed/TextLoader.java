/*
 * Reads language names and codes from /langs.utf8 and loads the text tables of the chosen
 * language. Names are kept comma-separated in langNames. Codes become paths "/text_" + code +
 * ".utf8" joined in langPaths, each entryStride long, so an index finds its path by substring.
 * setIndex switches language, sets Localization and reloads the canvas texts that are already
 * loaded.
 */
package unnamed;

import java.io.DataInputStream;

/**
 *
 * Loads the list of available languages and the localized text tables.
 *
 */
public abstract class TextLoader extends InputForm {

    private String langNames;
    private String langPaths;
    private static int langCount;
    private static int entryStride;
    private int languageIndex;

    public TextLoader()
    {
        langNames = "";
        langPaths = "";
    }

    /**
     * An index of -1 uses the first language, and with one language the fixed "/text_.utf8" is
     * used.
     */
    public final char[][] loadTexts(int index)
    {
        char[][] _case = null;
        if(hasMultipleLanguages()){
            int theAry = languageIndex == -1 ? 0 : languageIndex;
            _case = loadTextRange(langPaths.substring(theAry * entryStride, theAry * entryStride + entryStride), index);
        } else {
            _case = loadTextRange("/text_.utf8", index);
        }
        return _case;
    }

    public final int getLanguageIndex() {
        return languageIndex;
    }

    public final void setIndex(int index) {
        languageIndex = index;
        if(index != -1){
            if(langPaths != null && langPaths.length() > 0) {
                // Skips "/text_" to read the two-character code, so index 2 gives substring(32,
                // 34); every code must be exactly two characters for these offsets to hold.
                String startPos = langPaths.substring(index * entryStride + "/text_".length(), index * entryStride + "/text_".length() + 2);
                Localization.setLanguage(GameMidlet.instance, startPos);
                // Only tables that are already loaded get reloaded, and the char-table branch
                // requires this object to be the BowlingCanvas.
                if(BowlingCanvas.instance != null){
                    if(BowlingCanvas.instance.labels != null){
                        BowlingCanvas.instance.labels = loadTexts(1);
                    }

                    if(BowlingCanvas.instance.getMenuItems() != null){
                        ((BowlingCanvas) this).setCharTable(loadTexts(0));
                    }
                }
            } else {
                Localization.setLanguage(GameMidlet.instance);
            }
        }
    }

    public final void loadLanguages() {
        
        try{
            DataInputStream langData = ResourceLoader.openResource("/langs.utf8");
            try
            {
                // count is the number of strings, so langCount grows by count / 2 rounded up. A
                // second call appends everything again.
                int count = langData.readShort();
                boolean textOrData = false;
                // entries alternate between a language name and its file code
                for(int b = 0; b < count; b++) {
                    String langsUsed = langData.readUTF();
                    if(!textOrData) {
                        langNames += langsUsed + ',';
                        textOrData = true;
                        langCount++;
                    } else {
                        langPaths += "/text_" + langsUsed + ".utf8";
                        textOrData = false;
                    }
                }

            }
            finally {
                langData.close();
            }
        } catch(Exception e) {
            // Any exception leaves a single language, so loadTexts then uses the fixed path.
            langCount = 1;
        }
    }

    public static boolean hasMultipleLanguages() {
        if(langCount > 1) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isSupported() {
        String newOnline;
        if((newOnline = InputForm.getCommunityProperty()) != null && !newOnline.equals("IPC")){
            return false;
        } else {
            return hasMultipleLanguages();
        }
    }
    
    /**
     * For "Aa,Bb," and lang 1, the comma at 2 moves start to 3 and the comma at 5 returns "Bb"; an
     * index past the last name returns null.
     */
    public final char[] getLangName(int lang) {
        int fileId = 0;
        int start = 0;
        char[] d = null;
        for(int id = 0; id < langNames.length(); id++) {
            if(langNames.charAt(id) == ',' || id == langNames.length() - 1) {
                if(fileId == lang) {
                    d = langNames.substring(start, id).toCharArray();
                    break;
                }
                fileId++;
                start = id + 1;
            }
        }
        return d;
    }

        static
    {
        langCount = 0;
        // That is 6 + 2 + 5 = 13 characters per path.
        entryStride = "/text_".length() + 2 + ".utf8".length();
    }

    public static int getLangCount() {
        return langCount;
    }
}
