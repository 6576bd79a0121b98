/*
 * Declares Retrofit GETs that go down the recorded games step by step: the list of sessions, then
 * the Spiele of one session by its id, then one game's data by its id.
 */
package de.brirarex.jskatforandroid.rest;

import de.brirarex.jskatforandroid.data.GameData;
import de.brirarex.jskatforandroid.data.SessionList;
import de.brirarex.jskatforandroid.data.SpieleList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RecordedGamesService {
    @GET("recorded/sessions")
    Call<SessionList> getSessions();

    @GET("recorded/spiele/{sessionId}")
    Call<SpieleList> getSpiele(@Path("sessionId") long sessionId);

    @GET("recorded/game/{spielId}")
    Call<GameData> getGameData(@Path("spielId") long spielId);
}
