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

import okhttp3.aa;
import okhttp3.e;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.t;
import okhttp3.w;
import okhttp3.y;

import retrofit2.c;
import retrofit2.m;

/**
 * Every createService call builds a new client and service, so nothing is shared between services
 * or calls.
 */
public class BaseApiClient {
    private static final Random RANDOM = new Random();

    /**
     * The shorter overloads pass null token and region, which leaves out the Authorization and
     * X-Region headers.
     */
    protected final <T> T createService(Class<T> clz) {
        return this.createService(clz, null, null);
    }
	
    protected final <T> T createService(Class<T> clz, String token) {
        return this.createService(clz, token, null);
    }

    protected final <T> T createService(Class<T> clz, String token, String anyRegion) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.NONE;
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        loggingInterceptor.a = level;
        final String apiHost = RemoteConfig.getString("cm_vpn", "cloud_production_api_host", "https://cloud.vpnservice.example");
        // adds the signed request headers and turns HTTP 401 into a token-expired error
        t headerInterceptor = new t() {
            @Override
            public final aa a(t.a_2 chain) throws IOException {
                // Request time in whole seconds, e.g. 12345678 ms gives "12345"; the same string
                // is sent and fed into the auth key.
                String requestTime = String.valueOf(System.currentTimeMillis() / 1000L);
                String uri = chain.a().a.toString();
                // Leaves only the path for the auth key; this requires every request URL to begin
                // with apiHost.
                uri = uri.substring(apiHost.length());
                String mcc = DeviceInfo2.getSimMcc(FreeVPNApplication.getInstance());
                y.a_2 requestBuilder = chain.a().a();
                // A missing SIM MCC is sent as "000".
                requestBuilder.b("X-MCC", TextUtils.isEmpty(mcc)? "000" : mcc)
                  .b("X-Channel", "CM_VPN_ANDROID_usa".toUpperCase())
                  .b("X-ClientVersion", "10551010")
                  .b("X-RequestTime", requestTime)
                  .b("X-AuthKey", AuthKeyGenerator.generate(requestTime, uri, "", token))
                  .b("X-Locale", getLocale())
                  .b("X-Platform", "Android");

                if (!TextUtils.isEmpty(token)) {
                    requestBuilder.b("Authorization", "Bearer " + token);
                }
                if (!TextUtils.isEmpty(anyRegion)) {
                    requestBuilder.b("X-Region", anyRegion);
                }
                aa proceed = chain.a(requestBuilder.a());

                RANDOM.nextInt(1000);

                // Failures other than 401 are returned unchanged, so their handling is left to
                // Retrofit and the call adapter.
                if (!proceed.a()) {
                    if (401 == proceed.c) {
                        throw new CloudConsts.TokenExpiredException();
                    }
                }
                return proceed;
            }
        };

        w.a_2 client = new w.a_2();
        client.e.add(headerInterceptor);

        client.x = w.a_2.a("timeout", TimeUnit.MILLISECONDS);
        client.y = w.a_2.a("timeout", TimeUnit.MILLISECONDS);
        w okHttpClient = new w(client);

        m.a_2 builder = new m.a_2().a(apiHost);
        builder.a = retrofit2.o.a((e.a_2) retrofit2.o.a(okHttpClient, "client == null"), "factory == null");
        m.a_2 retrofitBuilder = builder.a(retrofit2.a.a.a_2.a());
        c.a_2 callAdapterFactory = RxErrorHandlingCallAdapterFactory.create();
        retrofitBuilder.b.add(retrofit2.o.a(callAdapterFactory, "factory == null"));
        m build = retrofitBuilder.a();


        return build.a(clz);
    }

    /**
     * Builds language_country, e.g. "de_DE"; with an empty country, English gives "en_US" and
     * French gives "fr_".
     */
    private static String getLocale() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        return TextUtils.isEmpty(country) && "en".equalsIgnoreCase(language)
                ? "en_US" : (language + "_" + country);
    }
}
