/*
 * Checks the app's startup wiring under Robolectric. The application object must be MyApplication,
 * with CrashHandler's singleton installed as the default uncaught-exception handler. The package's
 * launch intent must resolve to BluetoothListActivity, which after full setup shows two lists,
 * each backed by a DeviceListAdapter.
 */
package com.lorvonix.whjkdatareceive;

import android.content.Intent;
import android.widget.ListView;

import com.lorvonix.data_receive.R;
import com.lorvonix.whjkdatareceive.activity.BluetoothListActivity;
import com.lorvonix.whjkdatareceive.adapter.DeviceListAdapter;
import com.lorvonix.whjkdatareceive.crash.CrashHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void launcherStartsWithBothListsAndCrashHandlerInstalled() {
        assertTrue(app() instanceof MyApplication);
        // assertSame checks identity, so the installed handler must be the exact instance
        // getInstance returns, not merely another CrashHandler.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(BluetoothListActivity.class.getName(), launch.getComponent().getClassName());
        // Passing the launch intent builds the activity as the launcher would start it, and setup
        // runs it through create, start and resume.
        BluetoothListActivity activity = Robolectric.buildActivity(BluetoothListActivity.class, launch).setup().get();

        ListView found = activity.findViewById(R.id.list_view_found_bluetooth);
        ListView bound = activity.findViewById(R.id.list_view_bound_bluetooth);
        assertTrue(found.getAdapter() instanceof DeviceListAdapter);
        assertTrue(bound.getAdapter() instanceof DeviceListAdapter);
    }
}
