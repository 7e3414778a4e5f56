package com.elmera.app.api.retrofit;

import android.content.Context;

import com.elmera.app.utils.MonumentStatics;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MonumentClientApiProvider {

    public String MDUID = "1";
    public String API_VERSION = "/v1/";
    public String API_URL;
    public String CLID;
    private static OkHttpClient unsafeClient;
    private static OkHttpClient defaultClient;
    private Context context;
    /**
     * Stays true unless the first two constructors found neither a local IP nor an accessible WAN
     * IP; the third constructor never changes it.
     */
    public boolean isLocalIpResolved = true;

    public MonumentClientApiProvider(Context context) {

        this.context = context;

        // Host choice: a non-empty stored local IP wins. Otherwise the WAN IP is used only when
        // accessInfo exists and isAccessible equals 1. Failing both, loopback is used and
        // isLocalIpResolved is cleared.
        String monumentIP = MonumentStatics.getLocalIP(context);
        if (monumentIP.equals("")) {
            if (MonumentStatics.accessInfo != null &&
                    MonumentStatics.accessInfo.isAccessible == 1) {
                monumentIP = MonumentStatics.accessInfo.wanIP;
            } else {
                monumentIP = "127.0.0.1";
                isLocalIpResolved = false;
            }
        }

        CLID = MonumentStatics.getClientID(context);

        String PROTOCOL = "http://";
        String PORT = ":8200";

        if (CLID.equals("") || MonumentStatics.getBuildNumber(context) >= 542) {
            PROTOCOL = "https://";
            PORT = ":8201";
        }

        API_URL = PROTOCOL + monumentIP + PORT + API_VERSION;
    }

    /**
     * Same host selection as the first constructor, but the given client ID drives the scheme
     * choice and is stored instead of one read from storage.
     */
    public MonumentClientApiProvider(Context context, String CLID) {

        this.context = context;

        String monumentIP = MonumentStatics.getLocalIP(context);
        if (monumentIP.equals("")) {
            if (MonumentStatics.accessInfo != null &&
                    MonumentStatics.accessInfo.isAccessible == 1) {
                monumentIP = MonumentStatics.accessInfo.wanIP;
            } else {
                monumentIP = "127.0.0.1";
                isLocalIpResolved = false;
            }

        }

        this.CLID = CLID;

        String PROTOCOL = "http://";
        String PORT = ":8200";

        if (CLID.equals("") || MonumentStatics.getBuildNumber(context) >= 542) {
            PROTOCOL = "https://";
            PORT = ":8201";
        }

        API_URL = PROTOCOL + monumentIP + PORT + API_VERSION;
    }

    /**
     * Uses the given host as is, with no local or WAN lookup.
     */
    public MonumentClientApiProvider(Context context, String ip, String CLID) {

        this.context = context;

        this.CLID = CLID;

        String PROTOCOL = "http://";
        String PORT = ":8200";

        if (CLID.equals("") || MonumentStatics.getBuildNumber(context) >= 542) {
            PROTOCOL = "https://";
            PORT = ":8201";
        }

        API_URL = PROTOCOL + ip + PORT + API_VERSION;
    }

    /**
     * Repeats the constructor's scheme test so the client matches the URL. Both clients are static
     * and built once on first use, so every provider shares them. Their interceptor keeps the
     * provider instance, and so the context, that first created them.
     */
    public OkHttpClient getHttpClient() {

        if (CLID.equals("") || MonumentStatics.getBuildNumber(context) >= 542) {
            if (unsafeClient == null) {
                unsafeClient = getUnsafeOkHttpClient();
            }
            return unsafeClient;
        } else {
            if (defaultClient == null) {
                defaultClient = getDefaultOkHttpClient();
            }
            return defaultClient;
        }
    }

    /**
     * Builds a new Retrofit on each call around the cached client. Retrofit requires the base URL
     * to end in a slash, which the /v1/ suffix ensures.
     */
    public MonumentClientApi getApiService() {

        OkHttpClient httpClient = getHttpClient();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        return retrofit.create(MonumentClientApi.class);
    }

    private OkHttpClient getDefaultOkHttpClient() {

        return new OkHttpClient.Builder()
                .addInterceptor(new ApiInterceptor())
                .build();
    }

    private OkHttpClient getUnsafeOkHttpClient() {

        try {
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(final X509Certificate[] chain,
                                                       final String authType) throws CertificateException {
                        }

                        @Override
                        public void checkServerTrusted(final X509Certificate[] chain,
                                                       final String authType) throws CertificateException {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }
            };

            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());

            // Create an ssl socket factory with our all-trusting manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {

                    return (hostname.equals(MonumentStatics.getLocalIP(context)) ||
                            (MonumentStatics.accessInfo != null &&
                            hostname.equals(MonumentStatics.accessInfo.wanIP)) ||
                            hostname.endsWith("crashlytics.com") ||
                            hostname.endsWith("google.com") ||
                            hostname.endsWith("cloud.example"));
                }
            });
            builder.addInterceptor(new ApiInterceptor());

            return builder.build();
        } catch (Exception e) {
            // Any setup failure is rethrown unchecked from getHttpClient, and unsafeClient stays
            // null, so the next call tries again.
            throw new RuntimeException(e);
        }
    }

    /**
     * The interceptor recomputes this hash of the stored secret key on every request, so a changed
     * key takes effect without rebuilding the clients.
     */
    public String getAuthorizationToken() {
        return ApiHelper.createSha256(MonumentStatics.getSecretKey(context));
    }

    private class ApiInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {

            // clid is read from storage through MonumentStatics, not from this provider's CLID
            // field, so a CLID passed to a constructor affects only the URL and the client choice.
            Request request = chain.request();

            // Adding applicable headers for Monument API requests
            request = request.newBuilder()
                    .addHeader("mduid", MDUID)
                    .addHeader("clid", MonumentStatics.getClientID(context))
                    .addHeader("Authorization", getAuthorizationToken())
                    .build();

            return chain.proceed(request);
        }
    }
}
