/*
 * Jackson target for account details that skips unknown JSON properties; type defaults to
 * accountDetails and other fields to zero, false or null.
 */
package de.brirarex.jskatforandroid.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountDetails {
    /**
     * Message type
     */
    public String type = "accountDetails";

    public String name, sound;
    public float wertungszahl, wertungszahlNormal, wertungszahlRamsch;
    public int avatarId;
    public boolean isFriend;
}
