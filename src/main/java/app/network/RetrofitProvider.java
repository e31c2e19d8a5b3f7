package app.network;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.helpers.AppPreferences;

import converter.JsonConverterFactory;

import httpclient.HttpClient;
import httpclient.HttpRequest;
import httpclient.HttpResponse;
import httpclient.Interceptor;

import retrofit2.Retrofit;

import rxadapter.RxCallAdapterFactory;

public class RetrofitProvider {
    private static HttpClient httpClient;
    private static Retrofit retrofit;

    /**
     * The client and Retrofit are created on the first call and reused afterwards. The base URL is
     * read only at that point, so later changes to it do not take effect.
     */
    public static Retrofit getRetrofit() {
        if (httpClient == null) {
            createHttpClient();
        }
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().c(AppPreferences.getApiBaseUrl()).g(httpClient).a(RxCallAdapterFactory.create()).b(JsonConverterFactory.create()).e();
        }
        return retrofit;
    }

    /**
     * Connect, read and write each time out after 10 seconds, and failed connections are not
     * retried. Any exception is printed and leaves httpClient null.
     */
    private static void createHttpClient() {
        try {
            HttpClient.Builder baseBuilder = new HttpClient().newBuilder();
            long timeout = 10;
            TimeUnit timeUnit = TimeUnit.SECONDS;
            HttpClient.Builder builder = baseBuilder.connectTimeout(timeout, timeUnit).readTimeout(timeout, timeUnit).writeTimeout(timeout, timeUnit).retryOnConnectionFailure(false);
            builder.addInterceptor(new AuthInterceptor());
            builder.addInterceptor(chain -> addHeaders(chain));
            httpClient = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The token is read on every request, so a new token applies without rebuilding the client. A
     * null or empty token sends no Authorization header.
     */
    private static HttpResponse addHeaders(Interceptor.Chain chain) throws IOException {
        HttpRequest.Builder newRequest = chain.request().newBuilder().addHeader("Content-Type", "application/json; charset=utf-8").addHeader("Connection", "close");
        if (!TextUtils.isEmpty(AppPreferences.getToken())) {
            newRequest.addHeader("Authorization", "Bearer " + AppPreferences.getToken());
        }
        return chain.proceed(newRequest.build());
    }
}
