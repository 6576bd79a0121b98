package de.brirarex.jskatforandroid.data;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The recorded sessions of the user
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionList {
    /**
     * Stays null when the JSON has no such key.
     */
    private List<Session> sessionList;

    public List<Session> getSessionList() {
        return sessionList;
    }

    /**
     * One session: its id, start time in milliseconds, the two opponents and the number of games
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Session {
        private int sessionId;
        /**
         * Milliseconds, so it can be passed directly to new Date(timestamp).
         */
        private long timestamp;
        private String gegner1;
        private String gegner2;
        private int anzahlSpiele;

        public int getSessionId() {
            return sessionId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getGegner1() {
            return gegner1;
        }

        public String getGegner2() {
            return gegner2;
        }

        public int getAnzahlSpiele() {
            return anzahlSpiele;
        }
    }
}
