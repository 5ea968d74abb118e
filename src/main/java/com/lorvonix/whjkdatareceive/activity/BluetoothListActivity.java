/*
 * Shows paired devices and devices found by discovery in two lists. Tapping a found device starts
 * pairing, and tapping a paired one opens MainActivity with that device. onCreate inflates the
 * layout, finds both ListViews and then runs setupBluetooth, in that order, because setup attaches
 * adapters to those views. When Bluetooth is off, scanning waits for a RESULT_OK reply to the
 * enable request. A broadcast receiver fills the found list, closes the scanning dialog when
 * discovery ends, and opens MainActivity once a bond completes.
 */
package com.lorvonix.whjkdatareceive.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvonix.data_receive.R;
import com.lorvonix.whjkdatareceive.adapter.DeviceListAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * @Package: com.lorvonix.whjkdatareceive.activity
 * @ClassName: BluetoothListActivity
 * @Description: 蓝牙连接界面
 */
public final class BluetoothListActivity extends BaseActivity {

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Both lists are shared by reference with their adapters, so changes appear on screen only
     * after notifyDataSetChanged.
     */
    private List<BluetoothDevice> foundList;
    private List<BluetoothDevice> boundList;
    private DeviceListAdapter foundAdapter;
    private DeviceListAdapter boundAdapter;
    private ListView listViewFound;
    private ListView listViewBound;
    private Dialog dialogScanning;
    private BroadcastReceiver bluetoothBroadcastReceiver;
    /**
     * Matched in onActivityResult to recognise the reply to the enable-Bluetooth request.
     */
    private final int requestEnableCode = 1;

    /**
     * 设置蓝牙数据：适配器及广播监听器
     */
    private final void setupBluetooth() {
        this.foundList = new ArrayList<>();
        this.boundList = new ArrayList<>();

        foundAdapter = new DeviceListAdapter(this, this.foundList);
        boundAdapter = new DeviceListAdapter(this, this.boundList);

        listViewFound.setAdapter(foundAdapter);
        listViewBound.setAdapter(boundAdapter);

        // Tap positions index straight into the backing lists, which works only because each list
        // and its adapter hold the same object.
        listViewFound.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> pairDevice(foundList.get(position)));

        listViewBound.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> connectDevice(boundList.get(position)));

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // 如果没有蓝牙模块
        if (bluetoothAdapter == null) {
            showToast("该手机不支持蓝牙");
            // Returning here leaves the dialog and the receiver unset, so onDestroy's null check
            // skips unregistering.
            return;
        }

        // 创建正在扫描的对话框及取消监听
        createScanDialog();

        // If the user declines the enable request, onActivityResult never calls startScan and no
        // discovery runs.
        if (!bluetoothAdapter.isEnabled()) {
            requestEnable();
        } else {
            startScan();
        }

        // Bonded devices are loaded once; bonds made later are not added here but lead to
        // MainActivity through the bond-state broadcast.
        final Set<BluetoothDevice> boundSet = bluetoothAdapter.getBondedDevices();
        boundList.addAll(boundSet);
        boundAdapter.notifyDataSetChanged();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        bluetoothBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent != null ? intent.getAction() : null;

                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    //获取 blueDevice:bluetoothDevice对象，通过intent获取即可
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // 列表中尚未包含该设备时
                    if (!foundList.contains(device)) {
                        // contains uses BluetoothDevice equality, which compares hardware
                        // addresses, so repeated ACTION_FOUND broadcasts for one device add it
                        // only once.
                        foundList.add(device);
                    }
                    foundAdapter.notifyDataSetChanged();
                }

                // 蓝牙扫描完成后，取消扫描
                if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    cancelDiscovery();
                    // Closes the dialog that startScan showed once discovery ends on its own.
                    dialogScanning.dismiss();
                }

                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    logMessage("配对状态发生改变device.bondState = " + device.getBondState());

                    switch (device.getBondState()) {
                        case BluetoothDevice.BOND_BONDING:
                            logMessage("配对结果.......正在配对");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            logMessage("配对结果.......配对成功");
                            showToast("配对成功");
                            // Any device reaching BOND_BONDED while this receiver is registered,
                            // including one bonded through pairDevice, opens MainActivity.
                            connectDevice(device);
                            break;
                        case BluetoothDevice.BOND_NONE:
                            logMessage("配对结果.......配对失败");
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        registerReceiver(bluetoothBroadcastReceiver, intentFilter);
    }

    /**
     * 创建正在扫描的对话框及取消监听
     */
    private final void createScanDialog() {
        dialogScanning = new Dialog(this);
        dialogScanning.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogScanning.setContentView(R.layout.dialog_progress);
        // Runs only when the user cancels the dialog, e.g. with the back key; the dismiss call in
        // the receiver does not trigger it.
        dialogScanning.setOnCancelListener((dialog) -> {
            cancelDiscovery();
            logMessage("手动取消扫描");
        });
    }

    /**
     * 从 xml 中找到 ListViews
     */
    private final void findListViews() {
        listViewFound = findViewById(R.id.list_view_found_bluetooth);

        listViewBound = findViewById(R.id.list_view_bound_bluetooth);
    }

    /**
     * 未配对时发起配对，已配对时直接连接
     */
    private final void pairDevice(BluetoothDevice device) {
        try {
            logMessage("makePair...." + device.getBondState());
            // Unbonded devices get a bond request and bonded ones connect at once; a device still
            // in BOND_BONDING is left alone.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                // 通过反射调用 createBond 发起配对
                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                createBondMethod.invoke(device);
            } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                connectDevice(device);
            }
        } catch (Throwable t) {
            // Checked reflection exceptions are rethrown unchanged through sneakyThrow, so they
            // propagate without being declared or wrapped.
            throw sneakyThrow(t);
        }
    }

    private final void requestEnable() {
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestEnableCode);
    }

    private final void startScan() {
        // 开始搜索蓝牙设备
        bluetoothAdapter.startDiscovery();
        // 显示对话框
        dialogScanning.show();
    }

    /**
     * 取消扫描
     */
    private final void cancelDiscovery() {
        bluetoothAdapter.cancelDiscovery();
    }

    /**
     * 停止扫描并打开主界面
     */
    private final void connectDevice(BluetoothDevice device) {
        // Discovery is stopped first because an ongoing scan slows down a connection.
        cancelDiscovery();

        Intent intent = new Intent(this, MainActivity.class);
        // The device travels as a Parcelable extra, and the receiving screen must read it under
        // this same key.
        intent.putExtra("KEY_BLUETOOTH_DEVICE", device);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == requestEnableCode && resultCode == RESULT_OK) {
            startScan();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置 contentView
        setContentView(R.layout.activity_bluetooth_list);

        // 在 xml 中找到 ListViews
        findListViews();

        // 设置蓝牙数据：适配器及广播监听器
        setupBluetooth();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 取消注册消息接收器
        if (bluetoothBroadcastReceiver != null) {
            // The receiver exists only when the phone has a Bluetooth adapter, hence the null
            // check.
            unregisterReceiver(bluetoothBroadcastReceiver);
        }
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown as-is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
