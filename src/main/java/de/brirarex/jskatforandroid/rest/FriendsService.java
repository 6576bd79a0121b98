/*
 * Declares Retrofit calls to list friends, search for them by a text placed in the path, and add
 * or remove one friend by numeric id.
 */
package de.brirarex.jskatforandroid.rest;

import de.brirarex.jskatforandroid.FriendItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface FriendsService {
    @GET("friends")
    Call<List<FriendItem>> listFriends();

    @GET("friends/find/{find}")
    Call<List<FriendItem>> findFriends(@Path("find") String find);

    /**
     * Adding and removing share this path, so only the HTTP method tells them apart, and neither
     * returns a body.
     */
    @PUT("friends/{friendId}")
    Call<Void> addFriend(@Path("friendId") long friendId);

    @DELETE("friends/{friendId}")
    Call<Void> removeFriend(@Path("friendId") long friendId);
}
