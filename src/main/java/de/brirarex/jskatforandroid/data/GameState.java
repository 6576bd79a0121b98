package de.brirarex.jskatforandroid.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Data object to display the current game state (phase, trick, dealer etc.)
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GameState
{
	/**
	 * The type field is serialized along with the data, so the receiver can tell which kind of
	 * message it is.
	 */
	public String type = "gameState";
	public int alleinspieler;
	public int[] karten;
	public boolean[] jungfrau;
	public int dran;
	public String phase, trumpf;
	public int[] ouvertKarten;
	public int[] tischkarten;
}
