/*
 * Records uncaught exceptions to a text file on external storage, then hands the crash on. `init`
 * saves the thread default handler and installs this singleton in its place. When a thread dies,
 * `uncaughtException` logs, writes the stack trace, the time and device details to a file under
 * the crash folder, and then calls the saved handler or ends the process. `writeDeviceInfo` is the
 * final step of each write and closes the writer.
 */
package com.lorvonix.whjkdatareceive.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import com.lorvonix.whjkdatareceive.MyApplication;
import com.lorvonix.whjkdatareceive.constant.Constants;
import com.lorvonix.whjkdatareceive.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    /**
     * The handler that was installed before `init`; crashes are passed on to it after the log is
     * written.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Created eagerly, so `getInstance` always returns the same object.
     */
    private static CrashHandler instance = new CrashHandler();
    private String tag = "MyCrashHandler";
    /**
     * Goes between two values on one device-info line, for example version name, "--", then
     * version code.
     */
    private String separator;
    private String txtExt;

    private CrashHandler() {
        txtExt = ".txt";
        separator = "--";
    }

    public static CrashHandler getInstance(){
        return instance;
    }

    /**
     * Must run before any crash is handled, because `writeDeviceInfo` needs `context`. It should
     * run only once: a second call would save this handler as its own default, and
     * `uncaughtException` would then call itself.
     */
    public void init(){
        this.context = MyApplication.Companion.getContext();
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger.Companion.log(tag,"uncaughtException");
        e.printStackTrace();
        // The file is written before passing the crash on, because the saved handler or
        // `killProcess` may end the process.
        writeExceptionToSdCard(e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }else {
            // With no earlier handler, the process is killed directly so it does not keep running
            // after an uncaught exception.
            Process.killProcess(Process.myPid());
        }
    }

    private void writeExceptionToSdCard(Throwable e) {
        Logger.Companion.log(tag,"writeExceptionToSdCard");
        FileOutputStream outputStream = null;
        // The time becomes part of the file name as "log-<yyyy-MM-dd HH-mm-ss>.txt". Two crashes
        // in the same second use the same name, and `FileOutputStream` without append overwrites
        // the first file.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        Date date = new Date();
        String time = format.format(date);
        Logger.Companion.log(tag,"sd卡可用："+isSdCardMounted());
        if (isSdCardMounted()){
            // Builds root + "/" + "crash", using the values loaded by `Constants`.
            String crashDirPath = Constants.Companion.getRootDir()+Constants.Companion.getSeparator()+ Constants.Companion.getCrashName();
            File file = new File(crashDirPath);
            if (!file.exists()){
                // `mkdirs` also creates any missing parent folders under the storage root.
                file.mkdirs();
                Logger.Companion.log(tag,"文件夹创建了");
            }
            File crashFile = new File(file,"log" +"-"+time+ txtExt);
            if (!crashFile.exists()) {
                try {
                    crashFile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                outputStream = new FileOutputStream(crashFile);
                // Text is encoded as GBK, so the file must be read with that charset for the
                // Chinese labels to show correctly.
                PrintWriter pw = new PrintWriter(new OutputStreamWriter(outputStream, Charset.forName("GBK")));
                e.printStackTrace(pw);
                pw.println();
                pw.println(time);
                Logger.Companion.log(tag,"异常信息写入了吗");
                // writeDeviceInfo flushes and closes pw, and that close also closes outputStream; without
                // it the text could stay buffered.
                writeDeviceInfo(pw);
            } catch (IOException e1) {
                e1.printStackTrace();
                // If the stream cannot be opened, no file content is written. The crash is still
                // passed on by the caller.
                Logger.Companion.log(tag,e1.toString());
            }
        }else {
            Logger.Companion.log(tag,"sd卡不可用");
        }
    }

    // 判断sdcard是否可用
    private boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Writes app version, Android release and SDK level, maker, model and CPU ABI, each on its own
     * line. It then flushes and closes `pw`, so nothing may write to it afterwards.
     */
    private void writeDeviceInfo(PrintWriter pw) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            pw.print("APP版本：");
            pw.print(info.versionName);
            pw.print(separator);
            pw.println(info.versionCode);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        pw.print("安卓版本：");
        pw.print(Build.VERSION.RELEASE);
        pw.print(separator);
        pw.println(Build.VERSION.SDK_INT);

        pw.print("厂商：");
        pw.println(Build.MANUFACTURER);

        pw.print("手机型号：");
        pw.println(Build.MODEL);

        pw.print("cpu型号：");
        pw.println(Build.CPU_ABI);

        pw.flush();
        pw.close();
    }
}
