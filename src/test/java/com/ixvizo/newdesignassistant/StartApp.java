/*
 * Finds the launcher activity through the package manager instead of naming it, so the run follows
 * whatever the manifest declares. The launcher must start exactly one next activity, whose intent
 * is replayed into a second Robolectric controller. Results only go to standard output; nothing is
 * asserted.
 */
package com.ixvizo.newdesignassistant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start runner (not a test of the suite): starts the connector stand-in with a store connection,
 * starts the app from its launcher intent as Android would, follows to the screen it opens, lets
 * the loading finish and prints the texts shown on that screen.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // addStore also resets the process and selects the new connection, so the launcher finds a
        // current store.
        TestStore.addStore();
        System.out.println("Connector stand-in: " + TestStore.connector.baseUrl());

        // getLaunchIntentForPackage resolves the manifest's launcher entry. Without one, launch is
        // null and the next line fails.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcherClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume with the launch intent, so any redirect the launcher
        // makes happens here. isFinishing then shows whether the launcher closed itself.
        Activity main = Robolectric.buildActivity(launcherClass, launch).setup().get();
        System.out.println(main.getClass().getSimpleName() + " finished: " + main.isFinishing());

        // Robolectric records startActivity calls instead of running them, so the next screen is
        // read from the shadow and started by hand. This fails if the launcher started nothing.
        Intent next = shadowOf(main).getNextStartedActivity();
        Class<? extends Activity> screenClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        // Waits for the screen's background loading and its posted results before any view is
        // read.
        TestStore.settle();

        System.out.println("Screen: " + screenClass.getSimpleName() + " — " + screen.getTitle());
        printTexts(screen.getWindow().getDecorView());
        // A dialog raised by the loading is printed too, but only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // Stops the server so it does not outlive the run.
        TestStore.connector.stop();
    }

    /**
     * Walks the view tree depth first and skips a hidden view together with all its children. Each
     * non-blank text is printed trimmed, with line breaks turned into " | " so that it stays on
     * one output line.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace("\n", " | "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
