/*
 * Keeps the running application as a static context that Companion.getContext hands to code
 * without its own context, and installs the global crash handler as soon as the process starts.
 */
package com.lorvonix.whjkdatareceive;

import android.app.Application;
import android.content.Context;

import com.lorvonix.whjkdatareceive.crash.CrashHandler;

/**
 * @Package: com.lorvonix.whjkdatareceive
 * @ClassName: MyApplication
 * @Description: 自定义 Application
 */
public final class MyApplication extends Application {

    /**
     * Set only in onCreate, so getContext returns null if it is called before the application's
     * onCreate has run.
     */
    private static Context instance;

    public static final Companion Companion = new Companion();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // 初始化全局异常捕获器
        CrashHandler.getInstance().init();
    }

    public static final class Companion {

        private Companion() {
        }

        public final Context getContext() {
            return instance;
        }
    }
}
