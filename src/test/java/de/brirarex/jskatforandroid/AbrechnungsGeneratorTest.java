/*
 * Checks the settlement rows for a suit game, a lost Null game and a Ramsch, running each GameData
 * through both generator entry points and expecting identical label and value pairs.
 */
package de.brirarex.jskatforandroid;

import de.brirarex.jskatforandroid.data.GameData;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;

/** The settlement rows of MainActivity.makeAbrechnung and showRecordedAbrechnung, by the Skat rules. */
public class AbrechnungsGeneratorTest {

    private static void assertRows(GameData g, String... expected) {
        AbrechnungsGenerator gen = new AbrechnungsGenerator();
        // Both methods are checked against the same expectation, so generateAbrechnungFromRecord
        // must keep producing exactly the rows of a freshly played game.
        for (List<String[]> rows : List.of(gen.generateAbrechnungsText(g), gen.generateAbrechnungFromRecord(g))) {
            // Rows are flattened into alternating label and value, so one array comparison covers
            // both the order and the count of rows.
            String[] flat = new String[rows.size() * 2];
            for (int i = 0; i < rows.size(); i++) {
                flat[2 * i] = rows.get(i)[0];
                flat[2 * i + 1] = rows.get(i)[1];
            }
            assertArrayEquals(expected, flat);
        }
    }

    @Test
    public void suitGame() {
        // Pik Hand ohne 2, Schneider, Contra: (2 + Spiel + Hand + Schneider) * 11 * 2 = 110
        GameData g = new GameData();
        g.trumpf = 3;
        g.alleinspielerId = 1;
        g.mitOhne = -2;
        g.hand = true;
        g.schneider = true;
        g.contra = 1;
        g.augen = new int[]{20, 95, 5};
        // The Wert row prints wert as given, so 110 is not computed here; no Verloren row appears
        // because the declarer's 95 Augen exceed 60.
        g.wert = 110;
        assertRows(g, "Ohne 2", "2", "Spiel", "1", "Hand", "1", "Schneider", "1",
                "Grundwert Pik", "x 11", "Spielwert", "55", "Contra", "x 2", "Wert", "110");
    }

    @Test
    public void nullGameLost() {
        // Null Ouvert Hand is 59; the declarer took a stich, so it counts -2 times
        GameData g = new GameData();
        g.trumpf = 6;
        g.alleinspielerId = 2;
        g.ouvert = true;
        g.hand = true;
        g.stiche.add(new StichData(0, 0, 1, 2, 3));
        g.stiche.add(new StichData(1, 2, 8, 9, 10));
        // The Verloren row is shown only because some stich in the list has stichWinner equal to
        // alleinspielerId 2.
        g.wert = -118;
        assertRows(g, "Null Ouvert Hand", "59", "Verloren", "x -2", "Wert", "-118");
    }

    @Test
    public void ramsch() {
        // most Augen 62, doubled by a Jungfrau, once geschoben and Bock: 62 * 8
        GameData g = new GameData();
        g.trumpf = 0;
        g.spielerName = new String[]{"Anna", "Bernd", "Carla"};
        g.augen = new int[]{30, 62, 20};
        // Jungfrau and geschoben each give a factor of 1 << 1 = 2, and Bernd alone holds the 62
        // Augen.
        g.jungfrau = 1;
        g.geschoben = 1;
        g.bock = true;
        g.wert = -496;
        assertRows(g, "Meiste Augen (Bernd)", "62", "Jungfrau", "x 2", "1x geschoben", "x 2",
                "Bock", "x 2", "Wert", "-496");
    }
}
