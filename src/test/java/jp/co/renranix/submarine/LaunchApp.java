/*
 * Launches MainActivity on the emulated device and prints three things: the activity the launch
 * started, each extra of that intent, and whether the app is finishing. It asserts nothing.
 */
package jp.co.renranix.submarine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (README): launches MainActivity on the emulated device and prints what the launch did.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        Device.setUp(Device.HOME_SIGNATURE);
        // setup drives the activity through creation and resume, so onCreate's licence check and
        // OVR.initialize run here.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets the posted service binding and the licence answer run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app.get()).getNextStartedActivity();
        System.out.println("started: " + (started == null ? "nothing" : started.getComponent().flattenToShortString()));
        Bundle extras = started == null ? null : started.getExtras();
        // With no started intent, or an intent without extras, the loop runs over an empty array
        // and prints nothing.
        for (String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0])) {
            System.out.println("  extra " + key + " = " + extras.get(key));
        }
        System.out.println("app finishing: " + app.get().isFinishing());
        // destroy runs onDestroy, which disconnects OVR.
        app.destroy();
    }
}
