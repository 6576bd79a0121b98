/*
 * Declares one Retrofit GET that fetches the game list as a ServerList.
 */
package de.brirarex.jskatforandroid.rest;

import de.brirarex.jskatforandroid.data.ServerList;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GameListService {
    @GET("gamelist")
    Call<ServerList> listGames();
}
