package de.brirarex.jskatforandroid.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Data object for the statistic data
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatisticData {
	/**
	 * Message type
	 */
	public String type = "statisticData";
	/**
	 * The name of the corresponding player
	 */
	public String spielerName;
	/**
	 * Statistics of the player against his friends
	 */
	public ArrayList<StatisticFriendData> friendsStatistics = new ArrayList<>();
	/**
	 * All statistics data
	 */
	public Map<StatisticDataRow.RowId, StatisticDataRow> mainStatisticData = new HashMap<>();
	/**
	 * One data object containing the best user game
	 */
	public GameData bestGame;
	/**
	 * One data object containing the worst user game
	 */
	public GameData worstGame;
	public int[] ramschGeschoben;
	public int[] zwischenramschKontriert;
	public int[] boldnessStats;

	/**
	 * Calculates all "Farbspiele" statistic rows
	 */
	public void calculateFarbspiele() {
		// A new row is built on each call and replaces the earlier FARBSPIELE entry, so calling
		// this again does not count twice.
		final StatisticDataRow statisticDataRow = new StatisticDataRow();

		for (Map.Entry<StatisticDataRow.RowId, StatisticDataRow> statisticDataRowEntry : mainStatisticData.entrySet()) {
			// Only the four suit rows are summed. For example, KARO with 3 games and HERZ with 2
			// gives FARBSPIELE 5.
			if (statisticDataRowEntry.getKey() == StatisticDataRow.RowId.KARO || statisticDataRowEntry.getKey() == StatisticDataRow.RowId.HERZ || statisticDataRowEntry.getKey() == StatisticDataRow.RowId.PIK || statisticDataRowEntry.getKey() == StatisticDataRow.RowId.KREUZ)
				statisticDataRow.addRow(statisticDataRowEntry.getValue());
		}

		mainStatisticData.put(StatisticDataRow.RowId.FARBSPIELE, statisticDataRow);
	}

	/**
	 * Calculates "alle Spiele ohne Ramsch" statistic row
	 */
	public void calculateAlleOhneRamsch() {
		// Sums suits, GRAND and NULL, but leaves out NULL_OUVERT, the Ramsch rows and the derived
		// rows, so the FARBSPIELE total is not counted twice.
		final StatisticDataRow statisticDataRow = new StatisticDataRow();

		for (Map.Entry<StatisticDataRow.RowId, StatisticDataRow> statisticDataRowEntry : mainStatisticData.entrySet()) {
			if (statisticDataRowEntry.getKey() == StatisticDataRow.RowId.KARO || statisticDataRowEntry.getKey() == StatisticDataRow.RowId.HERZ || statisticDataRowEntry.getKey() == StatisticDataRow.RowId.PIK || statisticDataRowEntry.getKey() == StatisticDataRow.RowId.KREUZ || statisticDataRowEntry.getKey() == StatisticDataRow.RowId.GRAND || statisticDataRowEntry.getKey() == StatisticDataRow.RowId.NULL)
				statisticDataRow.addRow(statisticDataRowEntry.getValue());
		}

		// Putting into the map while iterating would throw, so the put happens only after the
		// loop.
		mainStatisticData.put(StatisticDataRow.RowId.ALLE_OHNE_RAMSCH, statisticDataRow);
	}
}
