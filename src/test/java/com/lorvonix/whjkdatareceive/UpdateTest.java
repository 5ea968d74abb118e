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

    private MainActivity startWithServer(String versionInfo) throws IOException {
        byte[] apk = "apk".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("DataReceive.apk"));
            out.write(apk);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Proxy-form request lines carry the app's own address.
                if (request.getRequestLine().startsWith("GET http://www.vendor.example/download/versionDataReceive.txt ")) {
                    return new MockResponse().setBody(new Buffer().write(versionInfo.getBytes(Charset.forName("GBK"))));
                }
                if (request.getRequestLine().startsWith("GET http://www.vendor.example/download/DataReceive.zip ")) {
                    return new MockResponse().setBody(new Buffer().write(zip.toByteArray()));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        useUpdateServer(server.getPort());
        return start();
    }

    private static MainActivity start() {
        shadowOf(app()).grantPermissions(STORAGE);
        return Robolectric.buildActivity(MainActivity.class, mainActivityIntent()).setup().get();
    }

    @Test
    public void newerVersionIsDownloadedUnzippedAndInstalled() throws Exception {
        MainActivity activity = startWithServer("DataReceive:2");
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
        assertFalse(root("apk", "DataReceive.zip").exists());
    }

    @Test
    public void sameVersionAtStartAndOnUpdateButtonIsUpToDate() throws Exception {
        MainActivity activity = startWithServer("DataReceive:1");
        waitUntil(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();

        activity.findViewById(R.id.btn_update).performClick();
        waitUntil(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void noServerShowsNetworkError() {
        start();
        waitUntil(() -> ShadowToast.showedToast("下载数据发生了异常,网络连接异常"));
    }
}
