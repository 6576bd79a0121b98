package de.brirarex.jskatforandroid.rest;

import android.app.Activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a successful response to {@link #callback(Response)}; any other response and any failure
 * are shown by the {@link RestServiceErrorHandler}.
 */
public abstract class DefaultCallback<T> implements Callback<T> {
    private final Activity mActivity;

    /**
     * Used only to show errors.
     */
    public DefaultCallback(Activity activity) {
        mActivity = activity;
    }

    public abstract void callback(Response<T> response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            callback(response);
        } else {
            // A non-2xx status never reaches callback. It is shown as an error such as "Error:
            // 401".
            new RestServiceErrorHandler(mActivity).handleFailure(new RuntimeException("Error: " + response.code()));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        new RestServiceErrorHandler(mActivity).handleFailure(t);
    }
}
