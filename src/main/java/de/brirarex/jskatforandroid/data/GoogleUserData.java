package de.brirarex.jskatforandroid.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Google account data of a player sent with the game data; the client reads none of it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GoogleUserData {
}
