package de.brirarex.jskatforandroid.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import de.brirarex.jskatforandroid.MyApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Every call builds a new client and Retrofit instance, so nothing is shared between services.
 */
public class RetrofitFactory {
    public static <T> T getRetrofitService(Class<T> retrofitService, MyApplication myApplication) {
        return getRetrofitService(retrofitService, new HashMap<>(), myApplication);
    }

    public static <T> T getRetrofitService(Class<T> retrofitService, Map<String, String> headers,  MyApplication myApplication) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // Runs on OkHttp's worker thread, so the blocking Google sign-in and login calls below do
        // not block the UI.
        okHttpBuilder.addInterceptor(chain -> {
            Request.Builder builder = chain.request().newBuilder()
                    .addHeader("App-Version", myApplication.getVersionName());
            if(myApplication.getSessionCookie() != null) {
                builder.addHeader("Cookie", myApplication.getSessionCookie());
            }
            for(Map.Entry<String, String> header: headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            Request request = builder.build();
            Response response = chain.proceed(request);
            // Only one renewal per request: the retried response is returned as is, even if it is
            // again 401 or 403.
            if(response.code() == 401 || response.code() == 403) {
                // A login call that is rejected means the Google ID token itself is stale, so only
                // that case asks Google for a new one and repeats the login with it.
                if(retrofitService.equals(AuthenticationService.class)) {
                    // Ignore session cookie and renew the google token
                    response = renewGoogleToken(response, chain, builder, myApplication);
                } else {
                    // Session cookie expired -> renew the session (using current Google ID token)
                    response = renewSession(response, chain, builder, myApplication);
                }
            }
            // Any response carrying Set-Cookie replaces the stored session, including the nested
            // login call in renewSession.
            if(response.header("Set-Cookie") != null) {
                myApplication.setSessionCookie(response.header("Set-Cookie"));
            }
            return response;
        });

        // Scalars comes first so String results are not parsed as JSON by Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(myApplication.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("serverUrl", "https://api.example/"))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpBuilder.build())
                .build();

        return retrofit.create(retrofitService);
    }

    /**
     * On any sign-in failure the original 401 or 403 response is returned unchanged.
     */
    private static Response renewGoogleToken(Response response, Interceptor.Chain chain, Request.Builder builder, MyApplication myApplication) throws IOException {
        // Silently login to Google and renew the session
        GoogleSignInClient client = myApplication.getSignInClient();
        if (client == null) {
            // Silent login impossible -> return failed with current session
            System.err.println("Google Silent Login Failure.");
            return response;
        }
        Task<GoogleSignInAccount> task = client.silentSignIn();
        GoogleSignInAccount result = null;
        try {
            // Blocks until Google answers; must not run on the main thread.
            result = Tasks.await(task);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        if(result != null) {
            myApplication.setGoogleIdToken(result.getIdToken());
            // Try the login again with the new token; a nested login through renewSession would
            // come back here without end while the server refuses the token.
            builder.header("Authorization", "Bearer " + result.getIdToken());
            response.close();
            response = chain.proceed(builder.build());
        } else {
            // Silent login impossible -> return failed response
            System.err.println("Google Silent Login Failure.");
        }
        return response;
    }

    private static Response renewSession(Response response, Interceptor.Chain chain, Request.Builder builder, MyApplication myApplication) throws IOException {
        // Refresh session cookie using existing Google ID token
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + myApplication.getGoogleIdToken());
        AuthenticationService authenticationService = getRetrofitService(AuthenticationService.class, headers, myApplication);
        Call<Map<String, String>> authenticationCall = authenticationService.loginAttempt();
        // The login response body is ignored; if login fails, the old cookie stays and the retry
        // below still runs.
        authenticationCall.execute(); // The interceptor stores the new session cookie from the Set-Cookie header
        // Change the request and try again with a new Session cookie
        builder.removeHeader("Cookie");
        // If no cookie was ever stored the request goes without one.
        if(myApplication.getSessionCookie() != null) {
            builder.addHeader("Cookie", myApplication.getSessionCookie());
        }
        response.close(); // Need to close the response, otherwise there will be a connection leak
        Request newRequest = builder.build();
        // Retries through the same chain, so this request does not pass through the interceptor
        // again.
        return chain.proceed(newRequest);
    }
}
