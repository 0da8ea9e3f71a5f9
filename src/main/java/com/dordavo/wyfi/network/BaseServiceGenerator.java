/*
 * Builds a Retrofit service over an OkHttp client whose interceptor reads the token from
 * WFBaseUserManager when each request is sent, so a login or logout after the service is built
 * applies to its later calls. Request and response bodies are converted through Jackson.
 */
package com.dordavo.wyfi.network;

import android.content.Context;
import android.text.TextUtils;

import com.dordavo.wyfi.manager.WFBaseUserManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Builds Retrofit services; every request carries the stored access token as a Bearer
 * Authorization header when there is one.
 */
public class BaseServiceGenerator {

    public static <S> S createService(final Context context, Class<S> serviceClass, String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // A null or empty token skips the header and the request goes out
                        // unchanged.
                        String token = WFBaseUserManager.getInstance(context).getAccessTokenString();
                        if (!TextUtils.isEmpty(token)) {
                            // header() replaces any Authorization header the request already
                            // carries rather than adding a second one.
                            request = request.newBuilder()
                                    .header("Authorization", "Bearer " + token)
                                    .build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .addConverterFactory(JacksonConverterFactory.create())
                .client(client)
                .build();
        return retrofit.create(serviceClass);
    }
}
