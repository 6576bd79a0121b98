/*
 * Declares Retrofit calls that read and set the avatar id and the sound option, and change the
 * nickname, with each new value passed as a path segment.
 */
package de.brirarex.jskatforandroid.rest;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface OptionsService {
    /**
     * A plain String result is read as raw text because RetrofitFactory registers the scalars
     * converter before Gson.
     */
    @GET("options/avatar")
    Call<String> getAvatarId();

    @PUT("options/avatar/{avatarId}")
    Call<Void> setAvatarId(@Path("avatarId") int avatarId);

    @GET("options/sound")
    Call<String> getSound();

    @PUT("options/sound/{sound}")
    Call<Void> setSound(@Path("sound") String sound);

    @POST("nickname/{nickname}")
    Call<Map<String, String>> changeNickname(@Path("nickname") String nickname);
}
