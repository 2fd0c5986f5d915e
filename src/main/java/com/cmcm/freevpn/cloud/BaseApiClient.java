/*
 * Builds Retrofit service proxies for the cloud API. Each call makes a new OkHttp client whose
 * interceptor adds signed headers: device MCC, channel, client version, request time, auth key,
 * locale and platform. It also adds an optional bearer token and region, and turns any HTTP 401
 * into a token-expired exception. The base host comes from remote config, with a built-in default.
 * Gson converts bodies, and an Rx error-handling call adapter returns Observables to subclasses
 * such as VpnCloudApi.
 */
package com.cmcm.freevpn.cloud;

import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.cloud.auth.AuthKeyGenerator;
import com.cmcm.freevpn.cloud.error.RxErrorHandlingCallAdapterFactory;
import com.cmcm.freevpn.util.DeviceInfo2;
import com.cmsecurity.essential.config.RemoteConfig;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseApiClient {
    private static final Random RANDOM = new Random();

    /**
     * Delegates with a null token and a null region, so requests carry neither an Authorization
     * nor an X-Region header.
     */
    protected final <T> T createService(Class<T> clz) {
        return this.createService(clz, null, null);
    }
	
    protected final <T> T createService(Class<T> clz, String token) {
        return this.createService(clz, token, null);
    }

    /**
     * Builds a new OkHttpClient and Retrofit on every call. The token and anyRegion are captured
     * by the interceptor and sent with every request made through the returned service, so a later
     * token change needs a new service.
     */
    protected final <T> T createService(Class<T> clz, String token, String anyRegion) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.NONE;
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        loggingInterceptor.setLevel(level);
        // Read on each createService call, so a changed remote value only affects services built
        // afterwards. The same string is the Retrofit base URL and the prefix that is cut off
        // before signing.
        final String apiHost = RemoteConfig.getString("cm_vpn", "cloud_production_api_host", "https://cloud.vpnservice.example");
        // adds the signed request headers and turns HTTP 401 into a token-expired error
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public final Response intercept(Interceptor.Chain chain) throws IOException {
                // Whole seconds since the epoch. The same string goes into X-RequestTime and into
                // the auth key.
                String requestTime = String.valueOf(System.currentTimeMillis() / 1000L);
                String uri = chain.request().url().toString();
                // Assumes every request URL starts with apiHost. For example, host H and URL H/a/b
                // leave /a/b as the signed path. A URL shorter than the host would make substring
                // throw.
                uri = uri.substring(apiHost.length());
                String mcc = DeviceInfo2.getSimMcc(FreeVPNApplication.getInstance());
                Request.Builder requestBuilder = chain.request().newBuilder();
                // An empty or null SIM MCC is sent as 000. The auth key is computed from the time,
                // the path, an empty string and the token, which is null for unauthenticated
                // services.
                requestBuilder.addHeader("X-MCC", TextUtils.isEmpty(mcc)? "000" : mcc)
                  .addHeader("X-Channel", "CM_VPN_ANDROID_usa".toUpperCase())
                  .addHeader("X-ClientVersion", "10551010")
                  .addHeader("X-RequestTime", requestTime)
                  .addHeader("X-AuthKey", AuthKeyGenerator.generate(requestTime, uri, "", token))
                  .addHeader("X-Locale", getLocale())
                  .addHeader("X-Platform", "Android");

                // TextUtils.isEmpty treats null and an empty string alike, so both skip the bearer
                // header.
                if (!TextUtils.isEmpty(token)) {
                    requestBuilder.addHeader("Authorization", "Bearer " + token);
                }
                if (!TextUtils.isEmpty(anyRegion)) {
                    requestBuilder.addHeader("X-Region", anyRegion);
                }
                Response proceed = chain.proceed(requestBuilder.build());

                RANDOM.nextInt(1000);

                // Only 401 is remapped here. Any other failure code returns the response for
                // Retrofit and the call adapter to handle. The response is closed before throwing,
                // so its body is not left open.
                if (!proceed.isSuccessful()) {
                    if (401 == proceed.code()) {
                        proceed.close();
                        throw new CloudConsts.TokenExpiredException();
                    }
                }
                return proceed;
            }
        };

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // Added as an application interceptor, so it runs once per call, including for redirects
        // and retries done inside OkHttp.
        client.interceptors().add(headerInterceptor);

        client.connectTimeout(10000L, TimeUnit.MILLISECONDS);
        client.readTimeout(10000L, TimeUnit.MILLISECONDS);
        OkHttpClient okHttpClient = client.build();

        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(apiHost);
        builder.client(okHttpClient);
        // The call adapter shapes how failures reach subscribers. TokenRefreshFunction only
        // refreshes when it receives a RetrofitException of kind TOKEN_EXPIERD.
        Retrofit.Builder retrofitBuilder = builder.addConverterFactory(GsonConverterFactory.create());
        CallAdapter.Factory callAdapterFactory = RxErrorHandlingCallAdapterFactory.create();
        retrofitBuilder.addCallAdapterFactory(callAdapterFactory);
        Retrofit build = retrofitBuilder.build();


        return build.create(clz);
    }

    /**
     * Joins language and country with an underscore: en and US give en_US. A bare en with no
     * country also gives en_US, while another language with no country keeps a trailing
     * underscore, e.g. fr_.
     */
    private static String getLocale() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        return TextUtils.isEmpty(country) && "en".equalsIgnoreCase(language)
                ? "en_US" : (language + "_" + country);
    }
}
