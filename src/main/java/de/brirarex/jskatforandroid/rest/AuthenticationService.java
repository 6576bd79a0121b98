/*
 * Declares one Retrofit POST to the login endpoint, answered as a string map.
 */
package de.brirarex.jskatforandroid.rest;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;

public interface AuthenticationService {
    @POST("login")
    Call<Map<String, String>> loginAttempt();
}
