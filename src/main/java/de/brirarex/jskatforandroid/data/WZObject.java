/*
 * Holds one point of a player's Wertungszahl history read from JSON: when it was recorded and its
 * value at that time, with unknown fields ignored.
 */
package de.brirarex.jskatforandroid.data;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One point of a player's Wertungszahl history
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WZObject {
    private Date timestamp;
    private float value;

    public Date getTimestamp() {
        return timestamp;
    }

    public float getValue() {
        return value;
    }
}
