/*
 * Holds the fixed folder names, file extensions and the storage root the app uses to build paths
 * on external storage. All values are set once in the static block when the class is first loaded,
 * then read through the static getters or the matching `Companion` methods. Other code joins them
 * into paths, for example root + separator + crash name for the crash log folder. No setters
 * exist, so the values do not change after loading.
 */
package com.lorvonix.whjkdatareceive.constant;

import android.os.Environment;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;

public final class Constants {
    public static final Companion Companion = new Companion(null);
    /**
     * Computed once at class load from the external storage directory. It is the base that every
     * folder name below is appended to.
     */
    private static final String rootDir;
    /**
     * The remaining fields are assigned only in the static block. Each getter returns the value
     * set there.
     */
    private static String apkExt;
    private static String apkName;
    private static String appName;
    private static String crashName;
    private static String rebarName;
    private static String resistivityName;
    private static String separator;
    private static String shareDirName;
    private static String staticProbeName;
    private static String txtExt;
    private static String xlsExt;
    /**
     * Set to the same ".xls" text as `xlsExt`, so either getter gives the same extension.
     */
    private static String xlsSuffix;
    private static String zipExt;

    public static final String getAppName() {
        return appName;
    }

    public static final String getApkName() {
        return apkName;
    }

    public static final String getCrashName() {
        return crashName;
    }

    public static final String getRootDir() {
        return rootDir;
    }

    public static final String getRebarName() {
        return rebarName;
    }

    public static final String getResistivityName() {
        return resistivityName;
    }

    public static final String getShareDirName() {
        return shareDirName;
    }

    public static final String getStaticProbeName() {
        return staticProbeName;
    }

    public static final String getSeparator() {
        return separator;
    }

    public static final String getApkExt() {
        return apkExt;
    }

    public static final String getXlsExt() {
        return xlsExt;
    }

    public static final String getXlsSuffix() {
        return xlsSuffix;
    }

    public static final String getTxtExt() {
        return txtExt;
    }

    public static final String getZipExt() {
        return zipExt;
    }

    /**
     * Instance-style access to the same values: each method just calls the matching static getter
     * on `Constants`. Callers such as the crash handler go through `Constants.Companion`.
     */
    public static final class Companion{
        private Companion() {
        }

        /**
         * The marker argument is ignored; this constructor only calls the private one, so the
         * single `Companion` field can be created with `null`.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final String getAppName() {
            return Constants.getAppName();
        }

        public final String getApkName() {
            return Constants.getApkName();
        }
        public final String getCrashName(){
            return Constants.getCrashName();
        }

        public final String getRootDir(){
            return Constants.getRootDir();
        }

        public final String getRebarName(){
            return Constants.getRebarName();
        }

        public final String getResistivityName() {
            return Constants.getResistivityName();
        }

        public final String getShareDirName() {
            return Constants.getShareDirName();
        }

        public final String getStaticProbeName(){
            return Constants.getStaticProbeName();
        }
        public final String getSeparator(){
            return Constants.getSeparator();
        }
        public final String getApkExt(){
            return Constants.getApkExt();
        }
        public final String getXlsExt(){
            return Constants.getXlsExt();
        }

        public final String getXlsSuffix() {
            return Constants.getXlsSuffix();
        }

        public final String getTxtExt() {
            return Constants.getTxtExt();
        }

        public final String getZipExt() {
            return Constants.getZipExt();
        }
    }

    static {
        // Runs on first use of the class, so the storage root is read at that moment, not at each
        // call to `getRootDir`.
        File path = Environment.getExternalStorageDirectory();
        // The absolute storage path plus a fixed two-level suffix; folders such as the crash
        // folder go under this path.
        rootDir = path.getAbsolutePath() + "/acmedata/数据接收";
        staticProbeName = "静力触探";
        resistivityName = "电阻率";
        rebarName = "钢筋笼";
        shareDirName = "分享";
        apkName = "apk";
        crashName = "crash";
        txtExt = ".txt";
        xlsSuffix = ".xls";
        xlsExt = ".xls";
        zipExt = ".zip";
        apkExt = ".apk";
        // Used to join the root and a folder name, as in root + "/" + "crash".
        separator = "/";
        appName = "DataReceive";
    }
}
