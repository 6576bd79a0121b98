/*
 * Bean-style wrapper around a list of played games: SpieleList holds the list, and each Spiel
 * entry stores one game's values behind plain getter and setter pairs with no checks or
 * conversions.
 */
package de.brirarex.jskatforandroid.data;

import java.util.List;

/**
 * Wrapper for played games
 *
 */
public class SpieleList {
    /**
     * Stays null when the answer has no spieleList.
     */
    private List<Spiel> spieleList;

    /**
     * Returns the stored reference itself, so changes made through it show up in this object.
     */
    public List<Spiel> getSpieleList() {
        return spieleList;
    }

    /**
     * Keeps the given list without copying it; passing null puts the wrapper back into the no-list
     * state.
     */
    public void setSpieleList(List<Spiel> spieleList) {
        this.spieleList = spieleList;
    }

    /**
     * Spiel is a non-static inner class, so every instance needs an enclosing SpieleList.
     */
    public class Spiel {
        /**
         * Stored as a long with no unit or range check.
         */
        private long timestamp;
        private int sessionId;
        private int trumpf;
        private boolean ouvert;
        private boolean hand;
        private String alleinspieler;
        /**
         * Unlike trumpf, wert and alleinspieler are held as Strings and are passed through
         * untouched.
         */
        private String wert;
        private int gewonnenVerloren;
        private int spielId;

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public int getSessionId() {
            return sessionId;
        }

        public void setSessionId(int sessionId) {
            this.sessionId = sessionId;
        }

        public int getTrumpf() {
            return trumpf;
        }

        public void setTrumpf(int trumpf) {
            this.trumpf = trumpf;
        }

        /**
         * Boolean getters here use the get prefix, not is, matching getHand.
         */
        public boolean getOuvert() {
            return ouvert;
        }

        public void setOuvert(boolean ouvert) {
            this.ouvert = ouvert;
        }

        public boolean getHand() {
            return hand;
        }

        public void setHand(boolean hand) {
            this.hand = hand;
        }

        public String getAlleinspieler() {
            return alleinspieler;
        }

        public void setAlleinspieler(String alleinspieler) {
            this.alleinspieler = alleinspieler;
        }

        public String getWert() {
            return wert;
        }

        public void setWert(String wert) {
            this.wert = wert;
        }

        public int getGewonnenVerloren() {
            return gewonnenVerloren;
        }

        public void setGewonnenVerloren(int gewonnenVerloren) {
            this.gewonnenVerloren = gewonnenVerloren;
        }

        public int getSpielId() {
            return spielId;
        }

        public void setSpielId(int spielId) {
            this.spielId = spielId;
        }
    }
}
