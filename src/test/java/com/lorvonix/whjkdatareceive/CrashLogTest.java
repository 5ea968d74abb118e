/*
 * A recording default handler is installed, and then the application's onCreate is run again so
 * the app's handler is set on top of it. A fresh thread then throws, and join returns only after
 * the handlers have run on that thread. The test then checks the single file under rootDir/crash:
 * its name carries a timestamp, and its GBK text holds the exception, that same timestamp, the app
 * version line and the Android version line.
 */
package com.lorvonix.whjkdatareceive;

import org.junit.Test;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 9: an uncaught exception is logged to rootDir/crash, then handed to the previous handler. */
public class CrashLogTest extends AppTestCase {

    @Test
    public void uncaughtExceptionIsLoggedThenPassedOn() throws Exception {
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        // Set before onCreate, so this is the handler the app's handler finds and passes the
        // exception on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.set(e));
        ((MyApplication) app()).onCreate();

        IllegalStateException crash = new IllegalStateException("测量中断");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join();

        assertSame(crash, passedOn.get());
        File[] logs = root("crash").listFiles();
        assertNotNull(logs);
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("log-\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\.txt"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), Charset.forName("GBK"));
        assertTrue(log, log.contains("java.lang.IllegalStateException: 测量中断"));
        // substring(4, 23) drops "log-" and ".txt", leaving the 19-character yyyy-MM-dd HH-mm-ss
        // stamp that must also appear inside the log.
        assertTrue(log, log.contains(logs[0].getName().substring(4, 23)));
        assertTrue(log, log.contains("APP版本：1.0--1"));
        assertTrue(log, log.contains("安卓版本："));
    }
}
