/*
 * Holds one process-wide Retrofit instance, built once in the static initializer with an OkHttp
 * client that logs each call. Callers reach it through getInstance, either statically or through
 * the Companion object, and then call getRetrofit. The base URL is fixed at construction and no
 * method here changes it.
 */
package com.lorvonix.whjkdatareceive.network;

import kotlin.jvm.internal.DefaultConstructorMarker;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import okhttp3.logging.HttpLoggingInterceptor;

public final class RetrofitClient {
    public static final Companion Companion;

    private static final RetrofitClient INSTANCE;

    private final Retrofit retrofit;

    static {
        Companion = new Companion(null);
        INSTANCE = new RetrofitClient();
    }

    private RetrofitClient() {
        final HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines, not headers or bodies.
        logInterceptor.level(HttpLoggingInterceptor.Level.BASIC);
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(logInterceptor);
        final OkHttpClient okHttpClient = clientBuilder.build();
        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Relative endpoint paths resolve against this base, and Retrofit requires it to end with
        // a slash.
        retrofitBuilder.baseUrl("https://www.vendor.example/");
        retrofitBuilder.client(okHttpClient);
        this.retrofit = retrofitBuilder.build();
    }

    public static final RetrofitClient getInstance() {
        return RetrofitClient.INSTANCE;
    }

    public final Retrofit getRetrofit() {
        return this.retrofit;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; this constructor only lets the static initializer create
         * the Companion.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final RetrofitClient getInstance() {
            return RetrofitClient.getInstance();
        }
    }
}
