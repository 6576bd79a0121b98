package de.brirarex.jskatforandroid;

/**
 * Class for Strings and additional Data from the {@link SkatClient} to the {@link de.brirarex.jskatforandroid.gui.MainActivity}
 *
 */
public class StringMessage {
    /**
     * content stays null for messages that carry no data.
     */
    public String message, content;
}
