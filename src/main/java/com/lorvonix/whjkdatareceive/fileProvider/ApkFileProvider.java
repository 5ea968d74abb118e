/*
 * Subclass of the support-library FileProvider that adds no behaviour of its own.
 */
package com.lorvonix.whjkdatareceive.fileProvider;

import android.support.v4.content.FileProvider;

public final class ApkFileProvider extends FileProvider {
}
