package de.brirarex.jskatforandroid;

import de.brirarex.jskatforandroid.gui.MainActivity;

import java.net.URI;

import org.json.JSONObject;

/**
 * This is the main client which holds references to the {@link IndependentWebsocketClient} and the {@link MainActivity}
 *
 */
public class SkatClient {
    /**
     * The handler is reached from the socket callbacks, so all UI work is posted to it rather than
     * done on the calling thread.
     */
    private MainActivity mainActivity;
    private IndependentWebsocketClient client;

    /**
     * Creates a new Skatclient and a new {@link IndependentWebsocketClient}
     *
     * @param serverUri the server-uri
     * @param mainActivity the main activity of the application
     */
    public SkatClient(URI serverUri, MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.client = new IndependentWebsocketClient(serverUri, this);
    }

    /**
     * Reconnects with the {@link IndependentWebsocketClient}
     */
    public void reconnect() {
        client.reconnect();
    }

    /**
     * Closes the current connection of the {@link IndependentWebsocketClient}
     */
    public void close() {
        this.client.close();
    }

    /**
     * Sends a String to the {@link MainActivity}
     *
     * @param message the message from the server
     */
    void incomingString(String message) {
        final StringMessage data = new StringMessage();
        data.message = message;
        // What codes 7, 1, 6, 8 and 3 mean is decided by the handler in MainActivity, so changing
        // any of them here must be matched there.
        mainActivity.mHandler.obtainMessage(7, data).sendToTarget();
    }

    /**
     * Sends a String with additional data to the {@link MainActivity}
     *
     * @param message the message from the server
     * @param messageData the data from the server
     */
    void incomingMessage(String message, String messageData) {
        final StringMessage data = new StringMessage();
        data.message = message;
        data.content = messageData;
        // Uses the same code as a plain string, so the receiver can only tell the two apart by
        // whether content is null.
        mainActivity.mHandler.obtainMessage(7, data).sendToTarget();
    }

    /**
     * Sends a JSON to the {@link MainActivity}
     *
     * @param jsonObject the JSONObject from the server
     */
    void incomingJSON(JSONObject jsonObject) {
        mainActivity.mHandler.obtainMessage(1, jsonObject).sendToTarget();
    }

    /**
     * Sends closeReason to the {@link MainActivity}
     *
     * @param code the code from the server
     * @param reason the message from the server
     * @param remote tells if the connection was closed by the server or by the client
     */
    void onClose(int code, String reason, boolean remote) {
        // Unlike the other callbacks, a close is turned into a CloseReason, and the remote flag is
        // not passed on.
        CloseReason data = new CloseReason(CloseReason.CloseCodes.getCloseCode(code), reason);
        mainActivity.mHandler.obtainMessage(6, data).sendToTarget();
    }

    /**
     * Sends a string over the {@link IndependentWebsocketClient}
     *
     * @param message String to specify the server message
     */
    public void sendRaw(String message) {
        client.send(message);
    }

    /**
     * Sends a enum over the {@link IndependentWebsocketClient}
     *
     * @param clientMessage the enum of the message
     */
    public void sendString(ClientMessages clientMessage) {
        sendRaw(clientMessage.getMessage());
    }

    /**
     * Sends a string with additional data over the {@link IndependentWebsocketClient}
     *
     * @param clientMessage the enum to specify the client message
     * @param messageData the message that gets send to the server
     */
    public void sendMessage(ClientMessages clientMessage, String messageData) {
        // Framing for messages with data: a leading "!", then the message name, the separator
        // "~?~", then the data. For example, "!x~?~5" for name "x" and data "5".
        sendRaw("!" + clientMessage.getMessage() + "~?~" + messageData);
    }

    /**
     * @return if the connection of the {@link IndependentWebsocketClient} was successful
     */
    public boolean getStatus() {
        return client.isConnected();
    }

    /**
     * If the connection of the client fails or the user has to reconnect
     *
     * @param isReconnect true if this was a reconnection attempt
     */
    void couldNotConnect(boolean isReconnect) {
        // The reconnect flag picks a different handler code (8 instead of 3), so the activity can
        // react differently to a failed first connect.
        if (isReconnect)
            mainActivity.mHandler.obtainMessage(8, null).sendToTarget();
        else
            mainActivity.mHandler.obtainMessage(3, null).sendToTarget();
    }

    /**
     * @return the main-activity of the game
     */
    public MainActivity getMainActivity() {
        return mainActivity;
    }
}
