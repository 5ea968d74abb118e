/*
 * Drives MainActivity's update check against a local MockWebServer that serves HTTPS through a
 * CONNECT tunnel. startWithServer builds a one-entry zip, serves a GBK version text and that zip,
 * points the app at the server's port, and launches the activity with storage granted. The checks
 * run asynchronously, so each test polls with waitUntil for a dialog, a toast or a started intent.
 * After every test the server stops and the shared Retrofit client's pooled connections are
 * evicted, so no test reuses a connection to a stopped server.
 */
package com.lorvonix.whjkdatareceive;

import android.app.AlertDialog;
import android.content.Intent;

import com.lorvonix.data_receive.R;
import com.lorvonix.whjkdatareceive.activity.MainActivity;
import com.lorvonix.whjkdatareceive.network.RetrofitClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the update check against the update server, played by MockWebServer on this machine. */
public class UpdateTest extends AppTestCase {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws IOException {
        server.shutdown();
        ((OkHttpClient) RetrofitClient.getInstance().getRetrofit().callFactory()).connectionPool().evictAll();
    }

    /** Serves the version text and, when the zip policy lets it through, DataReceive.zip. */
    private MainActivity startWithServer(String versionInfo, SocketPolicy zipPolicy) throws IOException {
        // The single entry holds the three ASCII bytes "apk", which the first test reads back
        // after unpacking.
        byte[] apk = "apk".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("DataReceive.apk"));
            out.write(apk);
        }
        // The true flag makes the server act as a tunnelling proxy, so it takes a plain CONNECT
        // before the TLS handshake.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(updateServerCertificate()).build().sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse peek() {
                // Each connection opens with the proxy's CONNECT, then turns to TLS.
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The tunnel names the app's own host on the HTTPS port; the rest is its GETs.
                if (request.getRequestLine().equals("CONNECT www.vendor.example:443 HTTP/1.1")) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                if ("/download/versionDataReceive.txt".equals(request.getPath())) {
                    // The version text is sent as GBK bytes, not UTF-8.
                    return new MockResponse().setBody(new Buffer().write(versionInfo.getBytes(Charset.forName("GBK"))));
                }
                if ("/download/DataReceive.zip".equals(request.getPath())) {
                    // KEEP_OPEN delivers the whole zip, while DISCONNECT_DURING_RESPONSE_BODY cuts
                    // the body partway to simulate a dropped download.
                    return new MockResponse().setBody(new Buffer().write(zip.toByteArray())).setSocketPolicy(zipPolicy);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        useUpdateServer(server.getPort());
        return start();
    }

    private static MainActivity start() {
        // Permissions are granted before setup, so they are already in place when the activity is
        // created.
        shadowOf(app()).grantPermissions(STORAGE);
        return Robolectric.buildActivity(MainActivity.class, mainActivityIntent()).setup().get();
    }

    @Test
    public void newerVersionIsDownloadedUnzippedAndInstalled() throws Exception {
        MainActivity activity = startWithServer("DataReceive:2", SocketPolicy.KEEP_OPEN);
        // "DataReceive:2" counts as newer here, so a confirm dialog appears instead of the
        // up-to-date toast.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，请更新...", shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.lorvonix.whjkdatareceive.apk", install.getData().getAuthority());
        assertEquals("apk", new String(Files.readAllBytes(root("apk", "DataReceive.apk").toPath()), StandardCharsets.US_ASCII));
        // After unpacking, only the apk remains and the downloaded zip is removed.
        assertFalse(root("apk", "DataReceive.zip").exists());
    }

    @Test
    public void sameVersionAtStartAndOnUpdateButtonIsUpToDate() throws Exception {
        MainActivity activity = startWithServer("DataReceive:1", SocketPolicy.KEEP_OPEN);
        waitUntil(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the startup toast makes the next wait pass only on the toast raised by the
        // update button.
        ShadowToast.reset();

        activity.findViewById(R.id.btn_update).performClick();
        waitUntil(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // The server's log also holds the CONNECT requests, so only version-file GETs are counted:
        // one from startup and one from the button.
        int versionChecks = 0;
        for (int i = server.getRequestCount(); i > 0; i--) {
            if ("/download/versionDataReceive.txt".equals(server.takeRequest().getPath())) {
                versionChecks++;
            }
        }
        assertEquals(2, versionChecks);
    }

    @Test
    public void downloadCutOffAfterConfirmingShowsNetworkError() throws Exception {
        startWithServer("DataReceive:2", SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowToast.showedToast("下载数据发生了异常,网络连接异常"));
        assertFalse(root("apk", "DataReceive.apk").exists());
    }

    @Test
    public void noServerShowsNetworkError() {
        // No local server is configured here, so the check fails and shows the same network-error
        // toast.
        start();
        waitUntil(() -> ShadowToast.showedToast("下载数据发生了异常,网络连接异常"));
    }
}
