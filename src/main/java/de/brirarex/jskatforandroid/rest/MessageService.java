/*
 * Declares one Retrofit GET that fetches messages, parsed into one CustomMessageObject.
 */
package de.brirarex.jskatforandroid.rest;

import de.brirarex.jskatforandroid.data.CustomMessageObject;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MessageService {
    @GET("messages")
    Call<CustomMessageObject> getMessage();
}
