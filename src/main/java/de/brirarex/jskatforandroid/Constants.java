package de.brirarex.jskatforandroid;

/**
 * The game type numbers listed here are the same ones held by GameData.trumpf.
 */
public class Constants {
    /**
     * Names of the game types by their number: 0 Ramsch, 1 to 4 the suits, 5 Grand, 6 Null and 7
     * the game that all passed.
     */
    private static final String[] TRUMPF_STRINGS = {"Ramsch", "Karo", "Herz", "Pik", "Kreuz", "Grand", "Null", "Alle weg"};

    /**
     * Returns the name of a game type, an empty string for an unknown one
     *
     * @param trumpf the number of the game type
     * @return the name
     */
    public static String getTrumpfString(int trumpf) {
        // An empty string rather than an exception, so labels built from it still show.
        if (trumpf < 0 || trumpf >= TRUMPF_STRINGS.length) {
            return "";
        }
        return TRUMPF_STRINGS[trumpf];
    }
}
