package de.brirarex.jskatforandroid.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This class contains some played, won and other stats for every game mode
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatisticDataRow {
    /**
     * All game modes
     */
    public enum RowId {
        /**
         * FARBSPIELE and ALLE_OHNE_RAMSCH are derived from other rows by StatisticData rather than
         * filled directly.
         */
        KARO, HERZ, PIK, KREUZ, GRAND, NULL, NULL_OUVERT, ZWISCHENRAMSCH, RAMSCH, FARBSPIELE, ALLE_OHNE_RAMSCH, KONTRIERT, RE_GESAGT
    }

    /**
     * Number of games in this game mode
     * Number of won games
     * Number of contra claimed
     * Number of games where "re" was declared
     * Number of games where "schneider" was declared
     * Number of games where "schwarz" was declared
     * Number of hand games
     * Number of won hand games
     * Number of ouvert games
     * The total point score of this game mode
     */
    public int anzahlSpiele, anzahlGewonnen, anzahlContra, anzahlRe, anzahlSchneiderAngesagt, anzahlSchwarzAngesagt, anzahlHand, anzahlHandGewonnen, anzahlOuvert, gesamtPunkte;

    /**
     * Adds all values of the given {@link StatisticDataRow} to the corresponding values of this one
     *
     * @param statisticDataRow a statistic data object to be added to the current one
     */
    public void addRow(StatisticDataRow statisticDataRow) {
        // Every counter is added one by one, so a new field must also be added here or derived
        // rows will drop it.
        this.anzahlContra += statisticDataRow.anzahlContra;
        this.anzahlGewonnen += statisticDataRow.anzahlGewonnen;
        this.anzahlHand += statisticDataRow.anzahlHand;
        this.anzahlHandGewonnen += statisticDataRow.anzahlHandGewonnen;
        this.anzahlOuvert += statisticDataRow.anzahlOuvert;
        this.anzahlRe += statisticDataRow.anzahlRe;
        this.anzahlSchneiderAngesagt += statisticDataRow.anzahlSchneiderAngesagt;
        this.anzahlSchwarzAngesagt += statisticDataRow.anzahlSchwarzAngesagt;
        // Plain int addition, so very large totals would wrap around.
        this.anzahlSpiele += statisticDataRow.anzahlSpiele;
        this.gesamtPunkte += statisticDataRow.gesamtPunkte;
    }
}
