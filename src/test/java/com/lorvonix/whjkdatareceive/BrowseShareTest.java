/*
 * Builds folders under rootDir's 电阻率 folder, opens ConstructSiteListActivity with or without
 * KEY_TEST_TYPE, and checks both the rows it lists and what a tap on a row shares. Sharing zips on
 * another thread, so shareFirstRow keeps idling the main looper until an activity start or a toast
 * appears. It then takes the started intent, which is null when only a toast came. Each folder
 * holds an .xls of the same name, and the shared zip is written under 分享.
 */
package com.lorvonix.whjkdatareceive;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorvonix.data_receive.R;
import com.lorvonix.whjkdatareceive.activity.ConstructSiteListActivity;
import com.lorvonix.whjkdatareceive.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 8: browsing the saved folders of a test type and sharing one as a zip. */
public class BrowseShareTest extends AppTestCase {

    private static void folder(String name, long modified) throws IOException {
        File dir = root("电阻率", name);
        // mkdirs returns false if the folder already exists; the base class empties rootDir before
        // each test, so the assertion holds.
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, name + ".xls").toPath(), new byte[]{1, 2, 3});
        // The modified time is set last because writing the file into the folder would update it
        // again and undo the ordering the tests rely on.
        assertTrue(dir.setLastModified(modified));
    }

    private static ConstructSiteListActivity open(Integer testType) {
        Intent intent = new Intent(app(), ConstructSiteListActivity.class);
        // With no type the extra is left out entirely rather than sent as a default.
        if (testType != null) {
            intent.putExtra("KEY_TEST_TYPE", testType);
        }
        return Robolectric.buildActivity(ConstructSiteListActivity.class, intent).setup().get();
    }

    private static RecyclerView recycler(ConstructSiteListActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static List<String> rows(ConstructSiteListActivity activity) {
        RecyclerView recycler = recycler(activity);
        List<String> rows = new ArrayList<>();
        // Only rows the RecyclerView has laid out as children are read, so this sees what is shown
        // after setup.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(((TextView) recycler.getChildAt(i).findViewById(R.id.text_construct_site_name)).getText().toString());
        }
        return rows;
    }

    /** Taps the first row and returns what the share started, once the zip thread is done. */
    private static Intent shareFirstRow(ConstructSiteListActivity activity) {
        recycler(activity).getChildAt(0).performClick();
        // The condition also accepts a toast, so a share that ends in a message rather than an
        // intent still ends the wait.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void foldersOfTheTypeListedNewestFirst() throws IOException {
        folder("工程旧", 1_000_000_000L);
        folder("工程新", 2_000_000_000L);
        // Type 1 lists the 电阻率 folders; 2_000_000_000 ms is later than 1_000_000_000 ms, so 工程新
        // comes first.
        assertEquals(Arrays.asList("工程新", "工程旧"), rows(open(1)));
    }

    @Test
    public void noFolderOrNoTypeListsNothing() {
        // Type 2 has no folder in the empty rootDir, and a missing type lists nothing; both leave
        // the recycler with no adapter at all.
        assertNull(recycler(open(2)).getAdapter());
        assertNull(recycler(open(null)).getAdapter());
    }

    @Test
    public void mainActivityButtonsOpenTheListForEachType() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainActivityIntent()).setup().get();
        int[] buttons = {R.id.btn_see_static_touch, R.id.btn_see_resistivity, R.id.btn_see_reinforcement_cage};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(ConstructSiteListActivity.class.getName(), next.getComponent().getClassName());
            // In order, the three buttons open types 2, 1 and 3; type 1 is the 电阻率 list used
            // above.
            assertEquals(new int[]{2, 1, 3}[i], next.getIntExtra("KEY_TEST_TYPE", -1));
        }
    }

    @Test
    public void tappingAFolderZipsItAndOffersTheChooser() throws IOException {
        folder("工程A", 1_000_000_000L);
        Intent chooser = shareFirstRow(open(1));

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI whose authority is the app's FileProvider.
        assertEquals("com.lorvonix.whjkdatareceive.provider", uri.getAuthority());
        List<String> entries = new ArrayList<>();
        for (FileHeader header : new ZipFile(root("分享", "工程A.zip")).getFileHeaders()) {
            entries.add(header.getFileName());
        }
        // The zip keeps the folder as its top entry, so the spreadsheet sits at 工程A/工程A.xls; the
        // entry list doubles as the failure message.
        assertTrue(entries.toString(), entries.contains("工程A/工程A.xls"));
    }

    @Test
    public void onXiaomiTheZipGoesStraightToWeChatOrAToastSaysNeitherIsInstalled() throws IOException {
        folder("工程A", 1_000_000_000L);
        // With this manufacturer no chooser is offered; with neither target package installed, the
        // share ends in a toast and starts nothing.
        ShadowBuild.setManufacturer("Xiaomi");
        ConstructSiteListActivity activity = open(1);
        assertNull(shareFirstRow(activity));
        assertEquals("手机未安装qq或微信，无法分享", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(weChat);
        // The toast count is reset so the next wait cannot end on the earlier toast.
        ShadowToast.reset();
        Intent send = shareFirstRow(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Once com.tencent.mm is installed, the send intent is addressed to that package directly.
        assertEquals("com.tencent.mm", send.getPackage());
    }
}
