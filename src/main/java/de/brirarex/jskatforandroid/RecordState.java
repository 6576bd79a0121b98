package de.brirarex.jskatforandroid;

/**
 * Position of a replay: skat steps done, the current stich, the cards of it on the table and who
 * played the last one
 */
public class RecordState {
    /**
     * Every field starts at 0 or false.
     */
    public int skatId, stichId, cardsOnTable, lastPlayerId;
    public boolean aufnehmenDrueckenFertig;
}
