package com.lorvonix.whjkdatareceive;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.lorvonix.whjkdatareceive.activity.MainActivity;
import com.lorvonix.whjkdatareceive.constant.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import okhttp3.tls.HeldCertificate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test of the app sets up: one mounted external storage folder for the whole run (rootDir
 * and FileProvider's roots are fixed once loaded), an empty rootDir, no update server (the proxy
 * properties point at a closed port) but a trusted certificate for it, and no crash handler left
 * over for the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void setUpHost() throws IOException {
        // A system property is JVM-wide, so every later test reuses the first folder rather than
        // making a new one.
        String storage = System.getProperty("test.storage");
        if (storage == null) {
            storage = Files.createTempDirectory("storage").toString();
            System.setProperty("test.storage", storage);
        }
        ShadowEnvironment.setExternalStorageDirectory(new File(storage).toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // rootDir and everything under it is deleted before each test, so no test sees files
        // another one left.
        deleteTree(root());
        updateServerCertificate();
        // Port 0 picks a free port. The socket closes at the end of the try, so the proxy points
        // at a port nothing listens on.
        try (ServerSocket closed = new ServerSocket(0)) {
            useUpdateServer(closed.getLocalPort());
        }
    }

    @After
    public void resetCrashHandler() {
        // Without this, a handler the app installed in one test would stay the JVM default for the
        // next.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainActivity's intent as BluetoothListActivity sends it, for one instrument. */
    protected static Intent mainActivityIntent() {
        return new Intent(app(), MainActivity.class)
                .putExtra("KEY_BLUETOOTH_DEVICE", BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
    }

    protected static void useUpdateServer(int port) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    /**
     * The update server's certificate for the app's host. One for the whole run, set as the JVM's
     * trust store before the app builds its HTTP client, which reads the trust store once.
     */
    protected static HeldCertificate updateServerCertificate() throws IOException {
        String pem = System.getProperty("test.updateServerCertificate");
        if (pem == null) {
            HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("www.vendor.example").build();
            File trustStore = Files.createTempFile("trust", ".p12").toFile();
            try (OutputStream out = new FileOutputStream(trustStore)) {
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                // load(null, null) creates an empty store so the certificate entry can be added.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("update", certificate.certificate());
                keyStore.store(out, "test".toCharArray());
            } catch (GeneralSecurityException e) {
                throw new AssertionError(e);
            }
            System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "test");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // Certificate and private key are stored together so decode can rebuild a
            // HeldCertificate that can also serve TLS.
            pem = certificate.certificatePem() + certificate.privateKeyPkcs8Pem();
            System.setProperty("test.updateServerCertificate", pem);
        }
        return HeldCertificate.decode(pem);
    }

    /** A file under rootDir. */
    protected static File root(String... parts) {
        File file = new File(Constants.getRootDir());
        for (String part : parts) {
            file = new File(file, part);
        }
        return file;
    }

    /** Runs the main looper until the condition holds, for work that ends on another thread. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Gives up after 15 seconds of wall time, polling every 20 ms.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            // The condition is read before idling, so work the other thread posted before
            // finishing still runs before returning.
            boolean done = condition.getAsBoolean();
            shadowOf(Looper.getMainLooper()).idle();
            if (done) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField sees only fields of the owner's own class, not inherited ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void deleteTree(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion. delete's
        // result is ignored, so a missing rootDir is fine.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
