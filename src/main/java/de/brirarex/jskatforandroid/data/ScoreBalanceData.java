/*
 * Holds one score balance as six private ints that are set only by the full constructor and read
 * through getters; no setters exist, and the no-argument constructor leaves every value at zero.
 */
package de.brirarex.jskatforandroid.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Score balance used by {@link StatisticFriendData}
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScoreBalanceData {
    private int numberOfGames;
    private int numberOfNormalGames;
    private int numberOfRamschGames;
    /**
     * correctedBilanz is stored as given; nothing here derives it from normalBalance or
     * ramschBalance.
     */
    private int correctedBilanz;
    private int normalBalance;
    private int ramschBalance;

    /**
     * Jackson deserialization
     */
    public ScoreBalanceData() {
        super();
    }

    /**
     * Arguments are taken in field order: game counts (total, normal, Ramsch), then the corrected,
     * normal and Ramsch balances.
     */
    public ScoreBalanceData(final int numberOfGames, final int numberOfNormalGames, final int numberOfRamschGames, final int correctedBilanz, final int normalBalance, final int ramschBalance) {
        super();
        this.numberOfGames = numberOfGames;
        this.numberOfNormalGames = numberOfNormalGames;
        this.numberOfRamschGames = numberOfRamschGames;
        this.correctedBilanz = correctedBilanz;
        this.normalBalance = normalBalance;
        this.ramschBalance = ramschBalance;
    }

    public int getCorrectedBilanz() {
        return correctedBilanz;
    }

    public int getNumberOfGames() {
        return numberOfGames;
    }

    public int getNormalBalance() {
        return normalBalance;
    }

    public int getRamschBalance() {
        return ramschBalance;
    }

    public int getNumberOfNormalGames() {
        return numberOfNormalGames;
    }

    public int getNumberOfRamschGames() {
        return numberOfRamschGames;
    }
}
