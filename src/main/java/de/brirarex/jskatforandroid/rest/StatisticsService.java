/*
 * Declares three Retrofit GETs for statistics: main rows keyed by their RowId, special values as a
 * string map, and the Wertungszahl as lists of WZObject keyed by string.
 */
package de.brirarex.jskatforandroid.rest;

import de.brirarex.jskatforandroid.data.StatisticDataRow;
import de.brirarex.jskatforandroid.data.WZObject;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;

public interface StatisticsService {
    /**
     * Gson has to turn each JSON key into a RowId value.
     */
    @GET("statistics/main")
    Call<Map<StatisticDataRow.RowId, StatisticDataRow>> getMain();

    @GET("statistics/special")
    Call<Map<String, String>> getSpecial();

    @GET("statistics/wertungszahl")
    Call<Map<String, List<WZObject>>> getWertungszahl();
}
