package jp.co.renranix.submarine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.lorletix.horizon.ProfileProvider;
import com.lorletix.horizon.service.OVRService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The emulated device, set with Robolectric's own shadows as a device would have it: Home and the
 * store installed, the store's service registered with its binder reached by bindService (the store
 * stand-in OVRService) and unbound without a disconnect call, and the store's profile provider (the
 * sign-in stand-in). The start and the tests use it.
 */
public final class Device {
    public static final Signature HOME_SIGNATURE = new Signature("0a0b0c0d");
    public static final ComponentName STORE_SERVICE = new ComponentName("com.lorletix.horizon", "com.lorletix.horizon.service.OVRService");

    /** Sets the device up with the store signed as given, and returns the running store. */
    public static OVRService setUp(Signature storeSignature) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Home is installed because the store's signature is compared against Home's.
        pm.installPackage(signed("com.lorletix.home", HOME_SIGNATURE));
        pm.installPackage(signed("com.lorletix.horizon", storeSignature));
        // Registers the service so it resolves; bindService then hands back the binder set below.
        pm.addServiceIfNotPresent(STORE_SERVICE);
        OVRService store = Robolectric.setupService(OVRService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(STORE_SERVICE, store.onBind(null));
        // As on a device, unbinding does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Registers the provider under the authority that OVRProfile queries.
        Robolectric.setupContentProvider(ProfileProvider.class, "com.lorletix.horizon.profile");
        return store;
    }

    private static PackageInfo signed(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{signature};
        return info;
    }
}
