package de.brirarex.jskatforandroid.data;

import de.brirarex.jskatforandroid.SkatData;
import de.brirarex.jskatforandroid.StichData;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Arrays start at three entries, one per player, with ten start cards each.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GameData {
    /**
     * Message type
     */
    public String type = "gameData";
    /**
     * Names of the current players
     */
    public String[] spielerName = new String[3];
    /**
     * Reizwert of the players
     */
    public int[] reizwert = new int[3];
    /**
     * List of taken stiches of this round
     */
    public ArrayList<StichData> stiche = new ArrayList<StichData>();
    /**
     * List of skats of this round
     */
    public SkatData[] skatData;
    /**
     * Start cards of the players
     */
    public int[][] startKarten = new int[3][10];
    /**
     * Jungfrau-Modus
     */
    public int jungfrau;
    /**
     * Augen of the players in this round
     */
    public int[] augen = new int[3];
    public boolean brAbstreichen;
    /**
     * Id of the game
     */
    public int spielId;
    /**
     * Number of the dealer
     */
    public int geberId;
    /**
     * Points of the players
     */
    public int[] punkteStand;
    /**
     * Number of the Alleinspieler
     */
    public int alleinspielerId;
    public boolean hand;
    public boolean ouvert;
    public int trumpf;
    public boolean schneider;
    public boolean schneiderAngesagt;
    public boolean schwarz;
    public boolean schwarzAngesagt;
    public boolean re;
    public int wert;
    public boolean bierlachsEnd;
    public boolean bock;
    public int mitOhne;
    public boolean br9;
    public boolean geschenkt;
    public int geschoben;
    public int contra;
    public boolean ueberreizt;
    public GoogleUserData[] userData;
    public boolean interesse;
}
