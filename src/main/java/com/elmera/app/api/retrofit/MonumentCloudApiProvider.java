/*
 * Builds Retrofit clients for the cloud service at getBaseUrl plus /v1/. Each getApiService call
 * makes a fresh OkHttp client. Its interceptor signs only the access-info request, adding the
 * lowercased serial and a SHA-256 of the cloud API key joined with the request path.
 */
package com.elmera.app.api.retrofit;

import android.content.Context;

import com.elmera.app.utils.MonumentStatics;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MonumentCloudApiProvider {

    private static String BASE_URL = "https://capp2.cloud.example";
    private static String VERSION = "/v1/";

    private static class ApiInterceptor implements Interceptor {

        private Context context;

        public ApiInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();

            // Adding applicable headers for Monument Cloud API requests
            String path = request.url().encodedPath();
            // The encoded path includes any path in the base URL. This match therefore holds only
            // while the base URL has no path of its own and VERSION stays /v1/.
            if(path.equals("/v1/device/accessinfo")) {
                // Adding headers for getAccessInfo API call
                String serialNumber = MonumentStatics.getSerial(context, false).toLowerCase();
                String apiKey = MonumentStatics.getCloudApiKey(context);

                String hash = ApiHelper.createSha256(apiKey + path);
                request = request.newBuilder()
                        .addHeader("serial", serialNumber)
                        .addHeader("Authorization", hash)
                        .build();
            }

            return chain.proceed(request);
        }
    }

    public static String getBaseUrl() {
        // When the elmera.cloud.url system property is set, it replaces the default base URL.
        return System.getProperty("elmera.cloud.url", BASE_URL);
    }

    public static MonumentCloudApi getApiService(Context context) {

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ApiInterceptor(context))
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl() + VERSION)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(MonumentCloudApi.class);
    }
}
