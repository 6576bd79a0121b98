/*
 * Jackson target for game settings that skips unknown properties; fields start at zero or false
 * except logData (true) and type (gameSettings), unless the JSON sets them.
 */
package de.brirarex.jskatforandroid.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Generic game settings
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GameSettings {
    /**
     * verschiedene Einstellungen
     */
    public boolean bierlachs;
    public int bierlachsPunkte;
    public int ramsch;
    public boolean grandHandBR;
    public boolean nurFreunde;
    public boolean contra;
    public boolean schenken;
    public int bockRamsch;
    public boolean alleWegRamsch;
    public boolean logData = true;
    public String type = "gameSettings";
}
