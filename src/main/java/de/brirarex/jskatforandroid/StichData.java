package de.brirarex.jskatforandroid;

public class StichData {
    /**
     * The actual stich counter
     */
    public int stichId;
    /**
     * The number of the winning player
     */
    public int stichWinner;
    /**
     * The cards the players played during this stich
     */
    public int[] karte;

    /**
     * Default constructor (jackson)
     */
    public StichData() {
        // Always three slots, one card per player, so getValue can index 0 to 2 without checks.
        karte = new int[3];
    }

    /**
     * Creates a stich data object with the given data
     *
     * @param stichId the number of this stich
     * @param stichWinner the winner of this stich
     * @param card0 the first played card
     * @param card1 the second played card
     * @param card2 the third played card
     */
    public StichData(int stichId, int stichWinner, int card0, int card1, int card2) {
        this.stichId = stichId;
        this.stichWinner = stichWinner;
        this.karte = new int[]{card0, card1, card2};
    }

    /**
     * Returns the value of this stich
     *
     * @return the sum
     */
    public int getValue() {
        // Adds the three card values. For example, cards 7, 6 and 30 give 11 + 10 + 2 = 23.
        return getKartenwert(karte[0]) + getKartenwert(karte[1]) + getKartenwert(karte[2]);
    }

    /**
     * Returns the value of the given card
     *
     * @param card the id of the card
     * @return the value of the card
     */
    public static int getKartenwert(int card) {
        // Every id from 29 up scores 2, whatever the suit.
        if (card >= 29) {
            return 2;
        } else {
            // Below 29 the ids repeat in blocks of seven. For example, id 7 gives (7-1)%7 = 6 and
            // scores 11, while id 1 gives 0 and scores 0.
            switch ((card - 1) % 7) {
                case 6:
                    return 11;
                case 5:
                    return 10;
                case 4:
                    return 4;
                case 3:
                    return 3;
                default:
                    return 0;
            }
        }
    }
}
