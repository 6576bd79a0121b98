package de.brirarex.jskatforandroid;

import de.brirarex.jskatforandroid.data.GameData;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the settlement rows {label, value} that explain by the Skat rules how the value of a game
 * (GameData.wert) came about; the last row is that value.
 * <p>
 * Read from GameData: mitOhne is the number of Spitzen, positive "mit", negative "ohne"; jungfrau
 * the number of Jungfrauen and geschoben how often the skat was pushed in a Ramsch; contra is set
 * when it is not 0.
 */
public class AbrechnungsGenerator {
    /**
     * Grundwert of Karo, Herz, Pik, Kreuz and Grand (trumpf 1..5)
     */
    private static final int[] GRUNDWERT = {0, 9, 10, 11, 12, 24};

    /**
     * Rows for a game that has just been played
     *
     * @param gameData the data of the game
     * @return the rows, each {label, value}
     */
    public List<String[]> generateAbrechnungsText(GameData gameData) {
        List<String[]> rows = new ArrayList<>();
        int trumpf = gameData.trumpf;
        // Numbers 1 to 6 are declarer games: the suits, Grand and Null. 7, "Alle weg", is settled
        // as a Ramsch only when stiche were played. Any other number gives one row with value 0;
        // an unknown number gets an empty label.
        if (trumpf >= 1 && trumpf <= 6) {
            addAlleinspielerRows(rows, gameData);
        } else if (trumpf == 0 || (trumpf == 7 && gameData.stiche != null && !gameData.stiche.isEmpty())) {
            addRamschRows(rows, gameData);
        } else {
            rows.add(new String[]{Constants.getTrumpfString(trumpf), "0"});
        }
        // These rows only explain the value. The Wert row shows gameData.wert as stored; this
        // class computes no total.
        addFactor(rows, gameData.contra != 0, "Contra", 2);
        addFactor(rows, gameData.re, "Re", 2);
        addFactor(rows, gameData.bock, "Bock", 2);
        rows.add(new String[]{"Wert", String.valueOf(gameData.wert)});
        return rows;
    }

    /**
     * Rows for a recorded game, the same as for a game just played
     *
     * @param gameData the recorded data of the game
     * @return the rows, each {label, value}
     */
    public List<String[]> generateAbrechnungFromRecord(GameData gameData) {
        return generateAbrechnungsText(gameData);
    }

    private void addAlleinspielerRows(List<String[]> rows, GameData g) {
        int spielwert;
        if (g.trumpf == 6) {
            spielwert = nullWert(g.ouvert, g.hand);
            String name = Constants.getTrumpfString(6) + (g.ouvert ? " Ouvert" : "") + (g.hand ? " Hand" : "");
            rows.add(new String[]{name, String.valueOf(spielwert)});
        } else {
            // Stufen start at the number of Spitzen, mit or ohne alike. Pik ohne 2, Hand,
            // Schneider: 2 + Spiel 1 + 1 + 1 = 5, times 11 = 55.
            int stufen = Math.abs(g.mitOhne);
            if (g.mitOhne != 0) {
                rows.add(new String[]{(g.mitOhne > 0 ? "Mit " : "Ohne ") + stufen, String.valueOf(stufen)});
            }
            rows.add(new String[]{"Spiel", "1"});
            stufen++;
            stufen += addStufe(rows, g.hand, "Hand");
            stufen += addStufe(rows, g.schneider, "Schneider");
            stufen += addStufe(rows, g.schneiderAngesagt, "Schneider angesagt");
            stufen += addStufe(rows, g.schwarz, "Schwarz");
            stufen += addStufe(rows, g.schwarzAngesagt, "Schwarz angesagt");
            stufen += addStufe(rows, g.ouvert, "Ouvert");
            // trumpf is 1 to 5 here, since Null took the other branch; GRUNDWERT[0] is never read.
            int grundwert = GRUNDWERT[g.trumpf];
            rows.add(new String[]{"Grundwert " + Constants.getTrumpfString(g.trumpf), "x " + grundwert});
            spielwert = stufen * grundwert;
            rows.add(new String[]{"Spielwert", String.valueOf(spielwert)});
        }
        if (g.ueberreizt) {
            // The game counts with the lowest value that reaches the bid.
            int reizwert = g.reizwert[g.alleinspielerId];
            if (g.trumpf == 6) {
                // The Null values in ascending order. A bid above 59 matches none, so the value
                // from nullWert stays.
                for (int wert : new int[]{23, 35, 46, 59}) {
                    if (wert >= reizwert) {
                        spielwert = wert;
                        break;
                    }
                }
            } else {
                int grundwert = GRUNDWERT[g.trumpf];
                // Rounds the bid up to a multiple of the Grundwert. A bid of 30 in Karo gives (30
                // + 8) / 9 * 9 = 36.
                spielwert = (reizwert + grundwert - 1) / grundwert * grundwert;
            }
            rows.add(new String[]{"Überreizt (" + reizwert + ")", String.valueOf(spielwert)});
        }
        // Always added when overbid, because isVerloren returns true first for that case.
        addFactor(rows, isVerloren(g), "Verloren", -2);
    }

    private void addRamschRows(List<String[]> rows, GameData g) {
        // The player with the most Augen loses; equal Augen lose together.
        int meisteAugen = Math.max(g.augen[0], Math.max(g.augen[1], g.augen[2]));
        String verlierer = "";
        for (int i = 0; i < 3; i++) {
            if (g.augen[i] == meisteAugen) {
                verlierer += (verlierer.isEmpty() ? "" : ", ") + g.spielerName[i];
            }
        }
        rows.add(new String[]{"Meiste Augen (" + verlierer + ")", String.valueOf(meisteAugen)});
        // Each Jungfrau doubles the value: 1 gives x 2 and 2 gives x 4. The same applies to
        // geschoben.
        addFactor(rows, g.jungfrau > 0, "Jungfrau", 1 << g.jungfrau);
        addFactor(rows, g.geschoben > 0, g.geschoben + "x geschoben", 1 << g.geschoben);
    }

    /**
     * Null 23, Hand 35, Ouvert 46, Ouvert Hand 59.
     */
    private int nullWert(boolean ouvert, boolean hand) {
        if (ouvert) {
            return hand ? 59 : 46;
        }
        return hand ? 35 : 23;
    }

    /**
     * Whether the declarer lost: overbid, in Null any stich taken, else at most 60 Augen (unless
     * the opponents gave the game) or an announcement not made.
     */
    private boolean isVerloren(GameData g) {
        int alleinspieler = g.alleinspielerId;
        if (g.ueberreizt) {
            return true;
        }
        // A Null game is lost as soon as the declarer wins any stich. With no stiche recorded, it
        // counts as won.
        if (g.trumpf == 6) {
            if (g.stiche == null) {
                return false;
            }
            for (StichData stich : g.stiche) {
                if (stich.stichWinner == alleinspieler) {
                    return true;
                }
            }
            return false;
        }
        // 60 Augen still lose, and the declarer needs 61. A game the opponents gave never loses on
        // Augen.
        if (!g.geschenkt && g.augen[alleinspieler] <= 60) {
            return true;
        }
        // An Ouvert suit game also needs Schwarz to be won.
        return (g.schneiderAngesagt && !g.schneider) || ((g.schwarzAngesagt || g.ouvert) && !g.schwarz);
    }

    private int addStufe(List<String[]> rows, boolean gesetzt, String name) {
        if (gesetzt) {
            rows.add(new String[]{name, "1"});
            return 1;
        }
        return 0;
    }

    private void addFactor(List<String[]> rows, boolean gesetzt, String name, int faktor) {
        if (gesetzt) {
            rows.add(new String[]{name, "x " + faktor});
        }
    }
}
