/*
 * Lazily builds one OkHttpClient and one Retrofit, caches both in static fields, and hands the
 * Retrofit out from getRetrofit. The base URL is read from AppPreferences only when the Retrofit
 * is first built, while the token is read on every request.
 */
package app.network;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.helpers.AppPreferences;

import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitProvider {
    private static OkHttpClient httpClient;
    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        if (httpClient == null) {
            createHttpClient();
        }
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(AppPreferences.getApiBaseUrl()).client(httpClient).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }

    private static void createHttpClient() {
        try {
            OkHttpClient.Builder baseBuilder = new OkHttpClient().newBuilder();
            long timeout = 10;
            TimeUnit timeUnit = TimeUnit.SECONDS;
            // Connect, read and write may each wait 10 seconds, and OkHttp does not retry a failed
            // connection.
            OkHttpClient.Builder builder = baseBuilder.connectTimeout(timeout, timeUnit).readTimeout(timeout, timeUnit).writeTimeout(timeout, timeUnit).retryOnConnectionFailure(false);
            builder.addInterceptor(new AuthInterceptor());
            // Runs after AuthInterceptor because application interceptors run in the order they
            // are added. The token is looked up per request, so a new token applies without
            // rebuilding the client.
            builder.addInterceptor(chain -> addHeaders(chain));
            httpClient = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Response addHeaders(Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder().addHeader("Content-Type", "application/json; charset=utf-8").addHeader("Connection", "close");
        if (!TextUtils.isEmpty(AppPreferences.getToken())) {
            requestBuilder.addHeader("Authorization", "Bearer " + AppPreferences.getToken());
        }
        return chain.proceed(requestBuilder.build());
    }
}
