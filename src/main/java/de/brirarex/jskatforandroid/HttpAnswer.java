package de.brirarex.jskatforandroid;

/**
 * Receiver of answers to HTTP requests
 */
public interface HttpAnswer {
    /**
     * Every receiver must implement both callbacks; neither has a default.
     */
    void onHttpAnswer(String msg, String uuid);

    void onEmptyResult(String msg);
}
