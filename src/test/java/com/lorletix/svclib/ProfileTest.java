package com.lorletix.svclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import jp.co.renranix.submarine.Device;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Loads the profile and answers whether onSuccess, not onFailure, was called. */
    private boolean load() throws InterruptedException {
        final AtomicBoolean success = new AtomicBoolean();
        // One count, released by whichever listener runs, so await returns as soon as either is
        // called.
        final CountDownLatch done = new CountDownLatch(1);
        OVR.loadProfileAsync(app, new OnCompleteListener() {
            public void onFailure() {
                done.countDown();
            }

            public void onSuccess() {
                success.set(true);
                done.countDown();
            }
        });
        // Failing here means that neither listener ran within five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return success.get();
    }

    @Test
    public void loadsTheSignedInProfile() throws InterruptedException {
        Device.setUp(Device.HOME_SIGNATURE);
        ContentValues profile = new ContentValues();
        profile.put("id", "1234");
        profile.put("name", "diver");
        profile.put("locale", "ja_JP");
        // This insert is what signs the profile in; the three getters below must read back these
        // exact values.
        app.getContentResolver().insert(Uri.parse("content://com.lorletix.horizon.profile"), profile);
        assertTrue(load());
        assertEquals("1234", OVR.getProfileID());
        assertEquals("diver", OVR.getProfileName());
        assertEquals("ja_JP", OVR.getProfileLocale());
    }

    @Test
    public void failsWithoutProviderOrSignedInProfile() throws InterruptedException {
        // Device.setUp has not run, so there is no profile provider, and OVRProfile reports that
        // as a failure.
        assertFalse(load());
        Device.setUp(Device.HOME_SIGNATURE);
        // The provider now exists but holds no row, so moveToFirst is false and the load fails
        // again.
        assertFalse(load());
    }
}
