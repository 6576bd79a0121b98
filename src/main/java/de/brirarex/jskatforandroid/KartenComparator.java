package de.brirarex.jskatforandroid;

import java.util.Comparator;

/**
 * Orders card ids for a hand as the sort options ask. Ids 1..28 are four suits of seven (Karo,
 * Herz, Pik, Kreuz; each 7, 8, 9, Dame, König, Zehn, Ass), 29..32 the Buben of Karo, Herz, Pik,
 * Kreuz and 0 a card back.
 */
public class KartenComparator implements Comparator<Integer> {
    /**
     * Position of each suit when red and black alternate: Karo, Pik, Herz, Kreuz
     */
    private static final int[] FARBEN_GETRENNT = {0, 2, 1, 3};
    /**
     * Rank in a Null game for 7, 8, 9, Dame, König, Zehn, Ass, with the Bube (4) between Zehn and
     * Dame
     */
    private static final int[] NULL_RANG = {0, 1, 2, 5, 6, 3, 7};

    private final boolean absteigend;
    private final boolean bubenRechts;
    private final boolean farbenTrennen;
    private final boolean buben10erEinsortiert;

    /**
     * @param sortierModus         sortierFarbenTrennen * 4 + sortierBuben * 2 + sortierRichtung, as
     *                             stored by the options (a 0 in bit 2 means suits are separated)
     * @param buben10erEinsortiert true in Null games: Buben in their suits, Zehn after the 9
     */
    public KartenComparator(int sortierModus, boolean buben10erEinsortiert) {
        // Bit 0 is the direction and bit 1 puts the Buben on the right. Bit 2 is inverted: 0
        // separates the suits.
        this.absteigend = (sortierModus & 1) != 0;
        this.bubenRechts = (sortierModus & 2) != 0;
        this.farbenTrennen = (sortierModus & 4) == 0;
        this.buben10erEinsortiert = buben10erEinsortiert;
    }

    @Override
    public int compare(Integer karte1, Integer karte2) {
        // Backs are equal to each other and come after all cards.
        if (karte1 == 0 || karte2 == 0) {
            // A card sorts before a back, and two backs are equal.
            return Boolean.compare(karte1 == 0, karte2 == 0);
        }
        int gruppe1 = gruppe(karte1);
        int gruppe2 = gruppe(karte2);
        if (gruppe1 != gruppe2) {
            return gruppe1 - gruppe2;
        }
        int rang1 = rang(karte1);
        int rang2 = rang(karte2);
        // Only ranks inside a group are reversed; the Buben group keeps its side.
        return absteigend ? rang2 - rang1 : rang1 - rang2;
    }

    /**
     * 0 for the group on the left, 1 for the one on the right: Buben and suit cards, unless the
     * Buben are sorted into their suits.
     */
    private int gruppe(int karte) {
        if (buben10erEinsortiert) {
            return 0;
        }
        // When bubenRechts is false, a Bube gets group 0 (left) and suit cards get group 1. When
        // it is true, the other way round.
        return (karte >= 29) == bubenRechts ? 1 : 0;
    }

    /**
     * Ascending order inside a group
     */
    private int rang(int karte) {
        int farbe;
        int rang;
        if (karte >= 29) {
            farbe = karte - 29;
            if (!buben10erEinsortiert) {
                // Outside Null, Buben rank by suit only: Karo 0 up to Kreuz 3.
                return farbe;
            }
            rang = 4;
        } else {
            // Card 20 gives suit 19 / 7 = 2 (Pik) and position 19 % 7 = 5 (Zehn).
            farbe = (karte - 1) / 7;
            rang = buben10erEinsortiert ? NULL_RANG[(karte - 1) % 7] : (karte - 1) % 7;
        }
        if (farbenTrennen) {
            farbe = FARBEN_GETRENNT[farbe];
        }
        // Eight ranks per suit fit Null ranks 0 to 7, so suits never overlap. Karo Ass in Null
        // gives 0 * 8 + 7 = 7; Herz 7 gives 8, or 16 when suits are separated.
        return farbe * 8 + rang;
    }
}
