package com.lorvonix.whjkdatareceive.network;

import i.g0.d.g_2;

import k.c0;

import m.u;

import okhttp3.logging.HttpLoggingInterceptor;

public final class RetrofitClient {
    public static final Companion Companion;

    private static final RetrofitClient INSTANCE;

    private final u retrofit;

    static {
        final g_2 companion = null;
        Companion = new Companion(companion);
        INSTANCE = new RetrofitClient();
    }

    private RetrofitClient() {
        final HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.level(HttpLoggingInterceptor.Level.BASIC);
        final c0.a clientBuilder = new c0.a();
        clientBuilder.a(logInterceptor);
        final c0 okHttpClient = clientBuilder.b();
        final u.b retrofitBuilder = new u.b();
        retrofitBuilder.a("http://www.vendor.example/");
        retrofitBuilder.e(okHttpClient);
        final u build = retrofitBuilder.c();
        this.retrofit = build;
    }

    public static final RetrofitClient getInstance() {
        return RetrofitClient.INSTANCE;
    }

    public final u getRetrofit() {
        return this.retrofit;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        public final RetrofitClient getInstance() {
            return RetrofitClient.getInstance();
        }
    }
}
