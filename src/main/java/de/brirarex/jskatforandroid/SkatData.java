package de.brirarex.jskatforandroid;

public class SkatData {
    /**
     * Skat cards
     */
    public int skat0, skat1;

    /**
     * Default constructor for use with jackson
     */
    public SkatData() {
    }

    /**
     * Creates a skat data object with the given card ids
     *
     * @param card0 the first card in the skat
     * @param card1 the second card in the skat
     */
    public SkatData(int card0, int card1) {
        // Card ids use the same numbering as StichData.getKartenwert.
        skat0 = card0;
        skat1 = card1;
    }
}
