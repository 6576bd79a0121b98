package de.brirarex.jskatforandroid.data;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Wrapper class for users to send and receive data correctly
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MainStatisticData {
	/**
	 * Message type
	 */
	public String type = "mainStatisticData";
	/**
	 * Compiled user statistic data
	 */
	public Map<StatisticDataRow.RowId, StatisticDataRow> mainStatisticData;
}
