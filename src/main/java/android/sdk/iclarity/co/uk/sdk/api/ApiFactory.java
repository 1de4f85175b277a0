package android.sdk.iclarity.co.uk.sdk.api;

import android.sdk.iclarity.co.uk.sdk.IClarity;
import android.sdk.iclarity.co.uk.sdk.IClarityAppSettings;
import android.sdk.iclarity.co.uk.sdk.api.models.Auth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Route;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one ApiService every call goes through. Its client sends the signed-in user's token
 * and the chosen language with each request, and when the server answers 401 it swaps the expired
 * access token for a new one through the refresh token and repeats the request once; only a 401
 * that outlives this reaches ApiManager.
 */
public class ApiFactory {

    private static final String AUTHORIZATION = "Authorization";
    private static final String BEARER = "Bearer ";

    /**
     * Nulls are left out of request bodies, so a partly filled body changes only what it holds.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    private static ApiService sApiService;

    public static Gson getGson() {
        return GSON;
    }

    /**
     * Synchronized so racing first calls build one client. The base URL is read only here, so
     * changing it afterwards does not reach the built service.
     */
    public static synchronized ApiService getApiService() {
        if (sApiService == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(ApiFactory::addHeaders)
                    .authenticator(ApiFactory::refreshAccessToken)
                    .build();
            // Retrofit rejects a base URL whose path does not end in "/".
            sApiService = new Retrofit.Builder()
                    .baseUrl(IClarityAppSettings.getInstance().getBaseUrl())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .build()
                    .create(ApiService.class);
        }
        return sApiService;
    }

    private static okhttp3.Response addHeaders(Interceptor.Chain chain) throws IOException {
        IClarityAppSettings settings = IClarityAppSettings.getInstance();
        Request.Builder request = chain.request().newBuilder();
        // A request that sets its own Authorization header keeps it.
        if (settings.getUserToken() != null && chain.request().header(AUTHORIZATION) == null)
            request.header(AUTHORIZATION, BEARER + settings.getUserToken());
        if (settings.getLanguageCulture() != null)
            request.header("Accept-Language", settings.getLanguageCulture());
        return chain.proceed(request.build());
    }

    /**
     * Answers a 401 with the request to repeat, or null to let the 401 through: when the request
     * carried no token, was already repeated, was itself a token request, or the refresh fails.
     * Calls that fail together refresh once: a later one finds the new token already in place.
     * A refresh the server refuses ends the stored session, so the user has to sign in again.
     */
    private static synchronized Request refreshAccessToken(Route route, okhttp3.Response response) throws IOException {
        Request request = response.request();
        String sent = request.header(AUTHORIZATION);
        // Without the /token check, a refused refresh would call this method again from inside
        // itself on the same thread. The priorResponse check caps each request at one repeat.
        if (sent == null || response.priorResponse() != null || request.url().encodedPath().equals("/token"))
            return null;

        // After a refused refresh, both current and the refresh token are null. The calls that
        // were waiting on the lock then let their 401 through.
        String current = IClarityAppSettings.getInstance().getUserToken();
        if (current != null && !sent.equals(BEARER + current))
            return request.newBuilder().header(AUTHORIZATION, BEARER + current).build();

        String refreshToken = IClarity.sessionProvider.getRefreshToken();
        if (refreshToken == null)
            return null;
        // Synchronous: this thread blocks until the refresh answers, and every other 401 waits on
        // the lock meanwhile.
        retrofit2.Response<Auth> refreshed = getApiService()
                .refreshToken("refresh_token", refreshToken, IClarity.configuration.getiClarityClientId())
                .execute();
        if (!refreshed.isSuccessful() || refreshed.body() == null) {
            IClarity.sessionProvider.clearProvider();
            return null;
        }

        // Stored before the repeat, so calls waiting on the lock match the new token in the check
        // above.
        IClarity.sessionProvider.storeAuth(refreshed.body());
        return request.newBuilder().header(AUTHORIZATION, BEARER + refreshed.body().getAccessToken()).build();
    }
}
