/*
 * Handles every message sent to it, whatever its content, by logging it and asking the given
 * GamelistActivity to reload its game list.
 */
package de.brirarex.jskatforandroid.gui;

import android.os.Handler;
import android.os.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GamelistSwipeHandler extends Handler {
    private final Logger logger = LoggerFactory.getLogger(GamelistSwipeHandler.class);
    private final GamelistActivity activity;

    public GamelistSwipeHandler(GamelistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        logger.info("Refresh triggered");
        activity.gameListRefresh();
    }
}
