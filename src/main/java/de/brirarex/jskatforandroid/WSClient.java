/*
 * Runs one WebSocket connection attempt for IndependentWebsocketClient. The constructor connects
 * at once and arms a five-second watchdog, and onOpen ends the waiting state. onClose uses that
 * state to report either a failed connect or a normal close. Text frames go straight to
 * indepClient, while binary frames starting with byte 17 are answered as pings.
 */
package de.brirarex.jskatforandroid;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class WSClient extends WebSocketClient {

    private IndependentWebsocketClient indepClient;
    private final boolean isReconnect;
    private static final int CONNECTION_TIMEOUT = 5000;
    /**
     * True until onOpen runs; the watchdog and onClose both read it to tell a connection that
     * never opened from one that closed later.
     */
    private boolean mWaitingForConnection = true;
    private Date lastPing;
    private Timer mPingLogTimer;

    WSClient(final URI serverUri, final Map<String, String> httpHeaders, final IndependentWebsocketClient indepClient, final boolean isReconnect) {
        super(serverUri, new Draft_6455(), httpHeaders, 0);
        this.isReconnect = isReconnect;
        this.indepClient = indepClient;
        try {
            connect();
            final Timer connectTimer = new Timer();
            // One-shot watchdog: after CONNECTION_TIMEOUT ms it cancels its own Timer and closes
            // the socket only if onOpen has not yet run.
            connectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    connectTimer.cancel();
                    if (mWaitingForConnection) {
                        WSClient.this.close();
                    }
                }
            }, CONNECTION_TIMEOUT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onOpen(final ServerHandshake hs) {
        System.out.println("WSClient OPEN!");
        mWaitingForConnection = false;

        // A new Timer starts on every open and is cancelled when the socket closes; it only logs
        // the time of the last ping.
        mPingLogTimer = new Timer();
        mPingLogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println("Last ping received: " + lastPing);
            }
        }, 10 * 1000, 10 * 1000);
    }

    @Override
    public void onMessage(final String s) {
        indepClient.onMessage(s);
    }

    @Override
    public void onMessage(final ByteBuffer bytes) {
        final byte[] bytesReal = bytes.array();

        // A binary frame starting with 17 counts as a ping: its arrival time feeds the log timer
        // and a single byte 17 is sent back; other binary frames are dropped.
        if (bytesReal[0] == 17) {
            lastPing = new Date();
            send(ByteBuffer.wrap(new byte[]{17}));
        }
    }

    @Override
    public void onClose(final int code, final String reason, final boolean remote) {
        if (mPingLogTimer != null) {
            mPingLogTimer.cancel();
        }
        if (mWaitingForConnection) {
            indepClient.couldNotConnect(isReconnect);
        } else {
            indepClient.onClose(code, reason, remote);
        }
    }

    @Override
    public void onError(final Exception ex) {
        System.out.println("WSClient ERROR!");
        ex.printStackTrace();
    }
}
