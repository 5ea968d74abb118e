/*
 * Common base for activities that logs under the runtime subclass's simple name and shows short
 * toasts.
 */
package com.lorvonix.whjkdatareceive.activity;

import android.widget.Toast;

import com.lorvonix.whjkdatareceive.utils.Logger;

import kotlin.jvm.internal.Reflection;

public class BaseActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Computed per instance from getClass(), so each subclass logs under its own name, e.g.
     * BluetoothListActivity rather than BaseActivity.
     */
    private final String tag = Reflection.getOrCreateKotlinClass(getClass()).getSimpleName();

    /**
     * 在日志类输出消息
     */
    protected final void logMessage(String msg) {
        if (tag != null) {
            Logger.Companion.log(tag, msg);
        }
    }

    /**
     * 在 UI 输出消息
     */
    protected final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
