/*
 * Groups a friend name, a double rating and a ScoreBalanceData; the no-argument constructor leaves
 * them null or zero.
 */
package de.brirarex.jskatforandroid.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Statistic entry for one friend in {@link StatisticData}
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatisticFriendData {
    public String friend;
    public double wertungszahl;
    public ScoreBalanceData data;

    public StatisticFriendData() {
    }

    /**
     * The balance data comes before wertungszahl here, unlike the field order.
     */
    public StatisticFriendData(String friend, ScoreBalanceData data, double wertungszahl) {
        super();
        this.friend = friend;
        this.data = data;
        this.wertungszahl = wertungszahl;
    }
}
