package de.brirarex.jskatforandroid;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The hand sort as MainActivity.showKarten runs it, with the mode MainActivity.loadSortier packs
 * from the stored options (0 = Farben trennen checked, Buben links, aufsteigend).
 */
public class KartenComparatorTest {
    // Kreuz Dame, Karo Bube, Karo Ass, Herz 7, Pik Zehn, Kreuz Bube, Karo 7
    private static final Integer[] HAND = {25, 29, 7, 8, 20, 32, 1};

    private static Integer[] sort(int farbenTrennen, int buben, int richtung, boolean nullSpiel, Integer... karten) {
        Integer[] sorted = karten.clone();
        // Packs the mode the same way as the constructor's parameter.
        Arrays.sort(sorted, new KartenComparator(farbenTrennen * 4 + buben * 2 + richtung, nullSpiel));
        return sorted;
    }

    @Test
    public void ascendingAndDescending() {
        // Buben come first, then Karo 7, Karo Ass, Pik Zehn, Herz 7 and Kreuz Dame, as Pik sorts
        // before Herz when suits are separated.
        assertArrayEquals(new Integer[]{29, 32, 1, 7, 20, 8, 25}, sort(0, 0, 0, false, HAND));
        // Descending reverses only inside each group, so the Buben stay on the left.
        assertArrayEquals(new Integer[]{32, 29, 25, 8, 20, 7, 1}, sort(0, 0, 1, false, HAND));
    }

    @Test
    public void bubenLeftOrRight() {
        assertArrayEquals(new Integer[]{1, 7, 20, 8, 25, 29, 32}, sort(0, 1, 0, false, HAND));
    }

    @Test
    public void farbenNotSeparatedKeepsSuitOrder() {
        // checked (ascendingAndDescending): Karo, Pik, Herz, Kreuz; unchecked: Karo, Herz, Pik, Kreuz
        assertArrayEquals(new Integer[]{29, 32, 1, 7, 8, 20, 25}, sort(1, 0, 0, false, HAND));
    }

    @Test
    public void nullOrderPutsBubenIntoTheirSuits() {
        // Karo 7 8 9 10 Bube Dame König Ass, then Kreuz 7 Bube
        assertArrayEquals(new Integer[]{1, 2, 3, 6, 29, 4, 5, 7, 22, 32},
                sort(0, 0, 0, true, 7, 32, 4, 29, 1, 22, 6, 2, 5, 3));
    }

    @Test
    public void backsCompareEqual() {
        for (int modus = 0; modus < 8; modus++) {
            // Backs stay equal in every mode, Null or not.
            assertEquals(0, new KartenComparator(modus, modus % 2 == 0).compare(0, 0));
        }
        assertArrayEquals(new Integer[]{0, 0, 0}, sort(1, 1, 1, false, 0, 0, 0));
    }
}
