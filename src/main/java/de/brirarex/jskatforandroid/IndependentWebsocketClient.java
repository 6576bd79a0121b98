package de.brirarex.jskatforandroid;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the {@link WSClient} of one table and turns its texts and events into calls on the
 * {@link SkatClient}.
 */
public class IndependentWebsocketClient {
    private final URI serverUri;
    private final SkatClient skatClient;
    private WSClient wsClient;

    public IndependentWebsocketClient(URI serverUri, SkatClient skatClient) {
        this.serverUri = serverUri;
        this.skatClient = skatClient;
        // The false flag marks the first connection. reconnect passes true, which a failure hands
        // to couldNotConnect.
        this.wsClient = new WSClient(serverUri, new HashMap<String, String>(), this, false);
    }

    /**
     * Opens a new connection to the same address; a failure is reported as a failed reconnect.
     */
    public void reconnect() {
        // From here on, send, close and isConnected act only on the new client.
        wsClient = new WSClient(serverUri, new HashMap<String, String>(), this, true);
    }

    public void close() {
        wsClient.close();
    }

    public void send(String message) {
        wsClient.send(message);
    }

    public boolean isConnected() {
        return wsClient.isOpen();
    }

    /**
     * A JSON object goes to incomingJSON, "!name~?~data" (as SkatClient.sendMessage frames it) to
     * incomingMessage, any other text to incomingString.
     */
    void onMessage(String message) {
        // Text that starts with "{" but is not valid JSON is only logged. It never reaches
        // incomingString.
        if (message.startsWith("{")) {
            try {
                skatClient.incomingJSON(new JSONObject(message));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // Splits at the first separator, so the data may itself contain "~?~". For example,
        // "!setId~?~1" gives "setId" and "1"; a "!" without a separator goes to incomingString.
        int separator = message.indexOf("~?~");
        if (message.startsWith("!") && separator > 0) {
            skatClient.incomingMessage(message.substring(1, separator), message.substring(separator + 3));
        } else {
            skatClient.incomingString(message);
        }
    }

    void onClose(int code, String reason, boolean remote) {
        skatClient.onClose(code, reason, remote);
    }

    void couldNotConnect(boolean isReconnect) {
        skatClient.couldNotConnect(isReconnect);
    }
}
