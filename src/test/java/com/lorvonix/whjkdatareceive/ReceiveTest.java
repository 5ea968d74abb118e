/*
 * Plays the instrument over the shadow Bluetooth socket of a connected MainActivity. The test
 * writes framed records into the socket's input feed, reads the app's 24-byte replies from its
 * output sink, and then opens the files the app wrote under rootDir. A record is little-endian: a
 * 20-byte header of whjk, body length, type (1, 2 or 3 from the builders below) and 8 zero bytes,
 * followed by the body. Each reply also opens with whjk and ends in a status int, which is 0 for
 * saved records and 1 for the short body below.
 */
package com.lorvonix.whjkdatareceive;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.lorvonix.data_receive.R;
import com.lorvonix.whjkdatareceive.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: the storage permission gate, then records from the instrument saved and answered. */
public class ReceiveTest extends AppTestCase {

    private static final Charset GBK = Charset.forName("GBK");

    private ActivityController<MainActivity> controller;
    private PipedOutputStream instrument;
    private PipedInputStream replies;

    /**
     * Runs after every test, so no activity or pipe outlives its test.
     */
    @After
    public void disconnect() throws IOException {
        if (controller != null) {
            controller.destroy();
        }
        if (instrument != null) {
            instrument.close();
        }
    }

    private MainActivity start(boolean bluetoothOn) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        controller = Robolectric.buildActivity(MainActivity.class, mainActivityIntent()).setup();
        return controller.get();
    }

    private MainActivity connected() {
        // Permissions are granted before setup so the activity connects instead of asking, the
        // case storagePermissionGate covers.
        shadowOf(app()).grantPermissions(STORAGE);
        MainActivity activity = start(true);
        // The socket is read by reflection from the private field socket of the activity's
        // bluetoothComm.
        BluetoothSocket socket = field(field(activity, "bluetoothComm"), "socket");
        // The feeder is a pipe into the socket's input stream; the sink reads whatever the app
        // writes to the socket.
        instrument = shadowOf(socket).getInputStreamFeeder();
        replies = shadowOf(socket).getOutputStreamSink();
        return activity;
    }

    /** Plays the bytes as the instrument and returns the reValue of each of the replies expected. */
    private List<Integer> send(int expectedReplies, byte[]... chunks) throws IOException {
        for (byte[] chunk : chunks) {
            // All chunks are written before waiting, so several records can sit in the pipe at
            // once and the app must split them itself.
            instrument.write(chunk);
        }
        instrument.flush();
        // The wait needs 24 bytes per expected reply; two records, for example, wait for 48.
        waitUntil(() -> available() >= 24 * expectedReplies);
        List<Integer> reValues = new ArrayList<>();
        for (int i = 0; i < expectedReplies; i++) {
            byte[] reply = new byte[24];
            // Each read must return one whole 24-byte reply.
            assertEquals(24, replies.read(reply));
            assertEquals("whjk", new String(reply, 0, 4, StandardCharsets.US_ASCII));
            // The status is the reply's last four bytes, offsets 20 to 23.
            reValues.add(ByteBuffer.wrap(reply, 20, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        }
        return reValues;
    }

    private int available() {
        try {
            return replies.available();
        } catch (IOException e) {
            return 0;
        }
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] record(int type, byte[] body) {
        // For example, a 10-byte body gives a 30-byte record: whjk, then 10 as the length, the
        // type, 8 zeros, and finally the body.
        return buffer(20 + body.length).put("whjk".getBytes(StandardCharsets.US_ASCII))
                .putInt(body.length).putInt(type).put(new byte[8]).put(body).array();
    }

    private static void text(ByteBuffer buffer, int offset, String text) {
        byte[] bytes = text.getBytes(GBK);
        for (int i = 0; i < bytes.length; i++) {
            // Absolute puts leave the buffer's position alone, and the bytes after the text stay
            // zero, which ends the field unless the text fills it.
            buffer.put(offset + i, bytes[i]);
        }
    }

    private static byte[] resistivity(String project, String well, int direction, int... readings) {
        // The layout is project at 0, well at 20, a direction byte at 44, floats at 45, 49 and 53,
        // M01 at 61, and one int per reading from 72; two readings make an 80-byte body.
        ByteBuffer body = buffer(72 + 4 * readings.length);
        text(body, 0, project);
        text(body, 20, well);
        body.put(44, (byte) direction).putFloat(45, 2.5f).putFloat(49, 1f).putFloat(53, 0.5f);
        text(body, 61, "M01");
        for (int i = 0; i < readings.length; i++) {
            body.putInt(72 + 4 * i, readings[i]);
        }
        return record(1, body.array());
    }

    private static byte[] staticTouch(String site, String pile, int testType, short... samples) {
        // The layout is pile at 4, a test type short at 16, site at 32 with 8 bytes up to the
        // double at 40, doubles at 40, 48 and 56, and samples as shorts from 128.
        ByteBuffer body = buffer(128 + 2 * samples.length);
        text(body, 4, pile);
        body.putShort(16, (short) testType).putDouble(40, 0.5).putDouble(48, 0.25).putDouble(56, 2.0);
        text(body, 32, site);
        for (int i = 0; i < samples.length; i++) {
            body.putShort(128 + 2 * i, samples[i]);
        }
        return record(2, body.array());
    }

    private static byte[] cage(String project, String stake, short... samples) {
        // The layout is project at 0, stake at 18, date text at 36, floats at 54, 58 and 62 that
        // come back as 12.00, 0.25 and 10.00, and samples from 66.
        ByteBuffer body = buffer(66 + 2 * samples.length);
        text(body, 0, project);
        text(body, 18, stake);
        text(body, 36, "20201231");
        body.putFloat(54, 12f).putFloat(58, 0.25f).putFloat(62, 10f);
        for (int i = 0; i < samples.length; i++) {
            body.putShort(66 + 2 * i, samples[i]);
        }
        return record(3, body.array());
    }

    private static List<String> lines(String... path) throws IOException {
        // The text files are read as UTF-8.
        return Files.readAllLines(root(path).toPath(), StandardCharsets.UTF_8);
    }

    private static String[][] cells(Sheet sheet, int firstColumn) {
        // Each sheet row gives the cell in firstColumn and the cell after it.
        String[][] rows = new String[sheet.getRows()][];
        for (int row = 0; row < rows.length; row++) {
            rows[row] = new String[]{sheet.getCell(firstColumn, row).getContents(), sheet.getCell(firstColumn + 1, row).getContents()};
        }
        return rows;
    }

    private static String progress(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.text_progress)).getText().toString();
    }

    @Test
    public void recordOfEachTypeIsSavedAndAnswered() throws Exception {
        MainActivity activity = connected();

        // Reading 12345 comes back as 123.45 and 2000 as 20.00, at depths stepping by 0.50.
        assertEquals(Arrays.asList(0), send(1, resistivity("工程A", "W1", 1, 12345, 2000)));
        assertEquals("工程A-W1上传完成", progress(activity));
        Workbook workbook = Workbook.getWorkbook(root("电阻率", "工程A", "工程A.xls"));
        // Each well gets its own sheet, named after the well, in the project's workbook.
        Sheet sheet = workbook.getSheet("W1");
        assertEquals("工程A", sheet.getCell(1, 1).getContents());
        assertEquals("从上往下", sheet.getCell(1, 7).getContents());
        assertArrayEquals(new String[][]{{"深度", "电阻率"}, {"0.50", "123.45"}, {"1.00", "20.00"}},
                Arrays.copyOf(cells(sheet, 2), 3));
        workbook.close();

        assertEquals(Arrays.asList(0), send(1, staticTouch("工地A", "P01", 1, (short) 100, (short) 200)));
        assertEquals("工地A-P01上传完成", progress(activity));
        // Samples 100 and 200 come back as 50.00 and 100.00, each times the 0.5 at offset 40, at
        // depths 0.1 and 0.2.
        assertEquals(Arrays.asList("0.1,50.00", "0.2,100.00"), lines("静力触探", "工地A", "P01.txt"));

        assertEquals(Arrays.asList(0), send(1, cage("工程C", "Z7", (short) 5, (short) -3)));
        assertEquals("工程C-Z7上传完成", progress(activity));
        workbook = Workbook.getWorkbook(root("钢筋笼", "工程C", "Z7.xls"));
        // Cage samples are listed as sent, 5 and -3, at one and two times the 0.25 spacing.
        assertArrayEquals(new String[][]{{"工地名称", "工程C"}, {"桩号", "Z7"}, {"日期", "20201231"}, {"桩深", "12.00"},
                        {"采样间距", "0.25"}, {"钢筋笼长度", "10.00"}, {"0.25", "5"}, {"0.50", "-3"}},
                cells(workbook.getSheet("工程C-Z7"), 0));
        workbook.close();
    }

    @Test
    public void staticTouchDoubleBridgeAndCrossBoardLines() throws Exception {
        connected();
        assertEquals(Arrays.asList(0, 0), send(2,
                staticTouch("工地B", "P02", 2, (short) 100, (short) 40, (short) 60, (short) 8),
                staticTouch("工地B", "P03", 3, (short) 7, (short) 9)));
        // Type 2 pairs the samples: (100, 40) gives 50.00 and 10.00, and (60, 8) gives 30.00 and
        // 2.00, using 0.5 and 0.25; type 3 turns 7 and 9 into 14.00 and 18.00 with 2.0, at 10 and
        // 20.
        assertEquals(Arrays.asList("0.1,50.00,10.00", "0.2,30.00,2.00"), lines("静力触探", "工地B", "P02.txt"));
        assertEquals(Arrays.asList("10,14.00", "20,18.00"), lines("静力触探", "工地B", "P03.txt"));

        // A site name and pile number that fill their 8 bytes have no NUL after them.
        assertEquals(Arrays.asList(0), send(1, staticTouch("工地工地", "P0000004", 1, (short) 10)));
        assertEquals(Arrays.asList("0.1,5.00"), lines("静力触探", "工地工地", "P0000004.txt"));
    }

    @Test
    public void resistivityWellsAddAndReplaceSheetsAndUpwardTestsListDeepestFirst() throws Exception {
        connected();
        assertEquals(Arrays.asList(0, 0, 0), send(3,
                resistivity("工程A", "W1", 1, 100),
                resistivity("工程A", "W2", 1, 200),
                resistivity("工程A", "W1", 2, 300, 400)));
        Workbook workbook = Workbook.getWorkbook(root("电阻率", "工程A", "工程A.xls"));
        // Sending W1 again drops its old sheet and adds the new one after W2, so the order becomes
        // W2, W1.
        assertEquals(Arrays.asList("W2", "W1"), Arrays.asList(workbook.getSheetNames()));
        Sheet replaced = workbook.getSheet("W1");
        // Direction 2 lists the deepest reading first: 300 and 400 become rows 1.00 with 4.00,
        // then 0.50 with 3.00.
        assertEquals("从下往上", replaced.getCell(1, 7).getContents());
        assertArrayEquals(new String[][]{{"深度", "电阻率"}, {"1.00", "4.00"}, {"0.50", "3.00"}},
                Arrays.copyOf(cells(replaced, 2), 3));
        workbook.close();
    }

    @Test
    public void shortBodyIsAnsweredAsFailedAndTheStreamStaysInStep() throws Exception {
        connected();
        // A type 1 record with a 10-byte body is shorter than the 72-byte fixed part of the
        // resistivity layout and gets status 1; its bytes are still consumed, since the next cage
        // record is saved.
        assertEquals(Arrays.asList(1, 0), send(2, record(1, new byte[10]), cage("工程C", "Z8", (short) 1)));
        assertTrue(root("钢筋笼", "工程C", "Z8.xls").isFile());
    }

    @Test
    public void recordsAfterStrayBytesArrive() throws Exception {
        connected();
        // Copying 20 zeros into 22 bytes pads with zeros, so the stray bytes are 20 zeros, then
        // 'w' at 20, then a zero at 21.
        byte[] stray = Arrays.copyOf(new byte[20], 22);
        stray[20] = 'w';
        // The header read takes the stray zeros; resync skips a lone 'w', locks onto the first
        // record and discards it; the records after it are read in step.
        assertEquals(Arrays.asList(0, 0), send(2, stray,
                cage("工程C", "lost", (short) 1), cage("工程C", "Z2", (short) 2), cage("工程C", "Z3", (short) 3)));
        assertFalse(root("钢筋笼", "工程C", "lost.xls").exists());
        assertTrue(root("钢筋笼", "工程C", "Z2.xls").isFile());
        assertTrue(root("钢筋笼", "工程C", "Z3.xls").isFile());
    }

    @Test
    public void lostConnectionShowsTheDisconnectedDialog() throws Exception {
        connected();
        // Closing the feed ends the socket's input, which the app reports in an alert dialog.
        instrument.close();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("蓝牙连接已断开", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void failedConnectLeavesTheScreenWithoutACrash() {
        shadowOf(app()).grantPermissions(STORAGE);
        start(false);
        // With Bluetooth off the socket is never created; the toast is the only outcome, and setup
        // completes.
        assertTrue(ShadowToast.showedToast("创建蓝牙socket失败"));
        controller.destroy();
        // Nulling the controller keeps the @After method from destroying it a second time.
        controller = null;
    }

    @Test
    public void storagePermissionGate() {
        MainActivity activity = start(true);
        // Without a grant, setup asks for exactly the two storage permissions, in STORAGE's order.
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The result is delivered by hand; granting both creates the socket, and its feed is kept
        // so the @After method closes it.
        activity.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        BluetoothSocket socket = field(field(activity, "bluetoothComm"), "socket");
        assertNotNull(socket);
        instrument = shadowOf(socket).getInputStreamFeeder();

        // A second activity built from the same intent is refused both permissions and finishes
        // itself.
        MainActivity refused = Robolectric.buildActivity(MainActivity.class, activity.getIntent()).setup().get();
        refused.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
    }
}
