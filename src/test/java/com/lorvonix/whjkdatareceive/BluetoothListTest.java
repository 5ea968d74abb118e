/*
 * Drives BluetoothListActivity against Robolectric's shadow Bluetooth adapter. Each test sets the
 * adapter's enabled flag and bonded set, builds the activity, then plays system broadcasts and
 * list taps. It checks the rows, the scan dialog, toasts and the MainActivity intent that carries
 * the chosen device. Broadcasts go through the application and the main looper is idled
 * afterwards, so receivers have run before anything is asserted.
 */
package com.lorvonix.whjkdatareceive;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvonix.data_receive.R;
import com.lorvonix.whjkdatareceive.activity.BluetoothListActivity;
import com.lorvonix.whjkdatareceive.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: finding the instrument, pairing with it and connecting to it. */
public class BluetoothListTest extends AppTestCase {

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private BluetoothDevice device(String address, int bondState) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // The name is 仪器 plus the address's last two characters: substring(15) of the 17-character
        // 00:11:22:33:44:01 is 01, giving the 仪器01 the row check expects.
        shadowOf(device).setName("仪器" + address.substring(15));
        shadowOf(device).setBondState(bondState);
        return device;
    }

    /**
     * Adapter state is set before the activity is built because the activity reads it during
     * setup; the bonded devices go into a set, so a device passed twice counts once.
     */
    private BluetoothListActivity start(boolean bluetoothOn, BluetoothDevice... bonded) {
        shadowOf(adapter).setEnabled(bluetoothOn);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(bonded)));
        return Robolectric.buildActivity(BluetoothListActivity.class).setup().get();
    }

    private static void broadcast(String action, BluetoothDevice device) {
        app().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Idling the main looper runs the activity's receiver before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void tap(ListView list, int position) {
        // The row view comes straight from the adapter, so the tap needs no layout pass; the
        // position also serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static BluetoothDevice openedDevice(Activity activity) {
        // getNextStartedActivity removes the intent, so each started activity is checked once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next.getParcelableExtra("KEY_BLUETOOTH_DEVICE");
    }

    @Test
    public void bondedDevicesListedFoundDevicesOnceAndScanDialogClosedWhenDiscoveryFinishes() {
        BluetoothListActivity activity = start(true, device("00:11:22:33:44:01", BluetoothDevice.BOND_BONDED));
        ListView bound = list(activity, R.id.list_view_bound_bluetooth);
        assertEquals(1, bound.getCount());
        View row = bound.getAdapter().getView(0, null, bound);
        assertEquals("仪器01", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
        assertEquals("00:11:22:33:44:01", ((TextView) row.findViewById(R.id.text_address)).getText().toString());
        // With Bluetooth on, setup alone starts discovery and shows the scan dialog.
        assertTrue(adapter.isDiscovering());
        Dialog scanning = ShadowDialog.getLatestDialog();
        assertTrue(scanning.isShowing());

        BluetoothDevice found = device("00:11:22:33:44:02", BluetoothDevice.BOND_NONE);
        broadcast(BluetoothDevice.ACTION_FOUND, found);
        // The same device found twice must still give one row, so a device already listed is not
        // added again.
        broadcast(BluetoothDevice.ACTION_FOUND, found);
        assertEquals(1, list(activity, R.id.list_view_found_bluetooth).getCount());

        // Discovery finishing, with no device extra, is what dismisses the scan dialog.
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertFalse(scanning.isShowing());
    }

    @Test
    public void bluetoothOffRequestsEnableAndScansOnlyAfterOk() {
        BluetoothListActivity activity = start(false);
        // peek leaves the request queued, so getNextStartedActivityForResult below can take it and
        // answer it.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        assertNull(ShadowDialog.getLatestDialog());

        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled request starts no scan and shows no dialog.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(ShadowDialog.getLatestDialog());

        // The adapter is switched on before the OK result, so the scan that follows finds
        // Bluetooth enabled.
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(adapter.isDiscovering());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noAdapterShowsToast() {
        // With Bluetooth unsupported the default adapter is null; the activity is destroyed right
        // after setup and only its toast is checked.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.buildActivity(BluetoothListActivity.class).setup().destroy();
        assertEquals("该手机不支持蓝牙", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingBondedDeviceOpensMainActivity() {
        BluetoothListActivity activity = start(true, device("00:11:22:33:44:01", BluetoothDevice.BOND_BONDED));
        tap(list(activity, R.id.list_view_bound_bluetooth), 0);
        assertEquals("00:11:22:33:44:01", openedDevice(activity).getAddress());
    }

    @Test
    public void tappingUnbondedDevicePairsAndTheBondOpensMainActivity() {
        BluetoothListActivity activity = start(true);
        BluetoothDevice found = device("00:11:22:33:44:03", BluetoothDevice.BOND_NONE);
        // setCreatedBond(true) lets createBond report success for this device.
        shadowOf(found).setCreatedBond(true);
        broadcast(BluetoothDevice.ACTION_FOUND, found);

        tap(list(activity, R.id.list_view_found_bluetooth), 0);
        // After the tap the device reads as bonded, yet nothing is opened until the bond broadcast
        // arrives.
        assertEquals(BluetoothDevice.BOND_BONDED, found.getBondState());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The bond state broadcast for the device is what opens MainActivity with that device as
        // its extra.
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, found);
        assertEquals("00:11:22:33:44:03", openedDevice(activity).getAddress());
    }
}
