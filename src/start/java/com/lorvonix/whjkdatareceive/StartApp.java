/*
 * main runs this class through JUnit, so RobolectricTestRunner sets up the app before start looks
 * up the launcher activity, builds it and walks its window's view tree with print. Output goes to
 * standard out, failures' stack traces go to standard error, and the exit status is 0 only when
 * the run succeeded.
 */
package com.lorvonix.whjkdatareceive;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part of the README's start command, not a test: Robolectric creates the
 * application from the manifest, this starts the manifest's launcher activity and prints what its
 * screen shows (visible texts and list rows), a toast, and an activity it asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // Going through JUnitCore rather than calling start directly is what makes the Robolectric
        // runner load the manifest and create the application first.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent names the activity only by class name, so the class is loaded and
        // narrowed to Activity for buildActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, post-create and resume and makes it
        // visible, so the printed tree is the first screen.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + launcher.getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), "");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // getNextStartedActivity removes the intent from the queue; null means nothing was started
        // during setup.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("asks for: " + next.getAction());
        }
    }

    private static void print(View view, String indent) {
        // A hidden or gone view returns before its children are visited, so nothing inside it is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        // AdapterView is checked before ViewGroup because its rows come from the adapter, each
        // built fresh with no convertView and printed two spaces deeper; a 3-row list prints "list
        // (3 rows)" and then three indented rows.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            System.out.println(indent + "list (" + list.getCount() + " rows)");
            for (int i = 0; i < list.getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            // Children of a plain group keep the parent's indent, so only list rows add depth.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
