/*
 * Builds one Retrofit client on the first call to getRetrofit and returns that same instance on
 * every later call, with Gson turning request and response bodies into objects.
 */
package in.co.gallenix.moryatools.network;

import in.co.gallenix.moryatools.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit instance for the web service at Constants.sAPI.
 */
public class APIClient {

    private static Retrofit retrofit;

    /**
     * The method is synchronized so two threads making the first call at once cannot each build a
     * client. Constants.sAPI is read only during that first build.
     */
    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.sAPI)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
