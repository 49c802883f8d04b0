/*
 * Opens the app under Robolectric the way a launcher does, then prints what is on screen. launch
 * reads the launcher activity from the package manager's launch intent and builds that activity
 * through its full start. start prints the activity's class name and then, depth first, the text
 * of every TextView that is shown.
 */
package com.zenratia.mp3.merger.cut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start on its host here, Robolectric, doing what a phone's launcher does:
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Mounts external storage as a phone has it and opens the manifest's launcher activity.
     * Robolectric has created FireBaseInitializeApp before, as Android does.
     */
    public static Activity launch() throws ClassNotFoundException {
        // This has to be set before the activity is built, because setup() runs its creation right
        // away.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest has no launcher activity, and the
        // next line then throws.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the window holds views;
        // the activity also gets the launcher intent as its intent.
        return Robolectric.buildActivity(screen, launcher).setup().get();
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("Screen opened: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
    }

    /**
     * Buttons are TextViews, so their labels print too; isShown requires the view and all its
     * ancestors to be visible. Every line gets the same two-space indent, whatever the depth.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
