package jp.co.renranix.submarine;

import android.app.Activity;
import android.os.Bundle;

import com.lorletix.svclib.OVR;
import com.lorletix.svclib.OVREntitlementChecker;

/**
 * The launcher activity: checks the licence and connects to the store service when created, and
 * releases that connection when destroyed.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A refused licence hands over to Home and finishes this activity, as LaunchTest checks.
        OVREntitlementChecker.doAutomatedCheck(this);
        OVR.initialize(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the binding that OVR.initialize made.
        OVR.disconnect();
        super.onDestroy();
    }
}
