/*
 * Starts a stub Skat server from a JSON script and connects a SkatClient whose handlers only
 * record what they receive, then checks that each server text reaches the right handler in the
 * right order.
 */
package de.brirarex.jskatforandroid;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import skatserver.SkatServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IndependentWebsocketClientTest {

    @Test
    public void routesJsonMessagesAndStrings() throws Exception {
        SkatServer server = TestSupport.startServer("stubs/skatserver/example.json");
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        // SkatClient as MainActivity creates it, recording what it would hand to the activity
        SkatClient client = new SkatClient(new URI("ws://127.0.0.1:" + server.getWsPort() + "/bernd"), null) {
            @Override
            void incomingJSON(JSONObject json) {
                received.add("json " + json.optString("type"));
            }

            @Override
            void incomingMessage(String message, String messageData) {
                received.add("message " + message + " " + messageData);
            }

            @Override
            void incomingString(String message) {
                received.add("string " + message);
            }

            @Override
            void onClose(int code, String reason, boolean remote) {
            }
        };
        try {
            // Four messages arrive just from connecting; the next two come only after
            // GET_USER_NAMES is sent.
            TestSupport.idleUntil(() -> received.size() == 4);
            client.sendString(ClientMessages.GET_USER_NAMES);
            TestSupport.idleUntil(() -> received.size() == 6);
            // The entry "message setId 1" means the text was framed as !setId~?~1 and split at the
            // separator; the other plain texts went to incomingString.
            assertEquals(Arrays.asList("string getVersion", "string getAuth", "message setId 1",
                    "string showLobbyPassive", "json userInfo", "json gameSettings"), received);
        } finally {
            // Closing the client and stopping the server run even when an assertion fails, so no
            // socket stays open for later tests.
            client.close();
            server.stop();
        }
    }
}
