package de.brirarex.jskatforandroid.data;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The open tables, and the address where a new table is opened
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerList {
    private String emptyServer;
    /**
     * Stays null when the JSON has no servers key.
     */
    private List<Server> servers;

    public String getEmptyServer() {
        return emptyServer;
    }

    public List<Server> getServers() {
        return servers;
    }

    /**
     * One open table: its WebSocket address, title, number of players and whether only the host's
     * friends may join
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Server {
        private String address;
        private String title;
        /**
         * 0 when the JSON leaves it out.
         */
        private int players;
        /**
         * False when absent, which means anyone may join.
         */
        private boolean nurFreunde;

        public String getAddress() {
            return address;
        }

        public String getTitle() {
            return title;
        }

        public int getPlayers() {
            return players;
        }

        public boolean isNurFreunde() {
            return nurFreunde;
        }
    }
}
