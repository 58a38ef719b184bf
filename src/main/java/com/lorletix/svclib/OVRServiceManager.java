/*
 * Keeps one bound connection to the service and shares it among in-app purchase tasks. All work
 * runs on a fixed pool of ten threads. Each task calls connect, waits up to one second on mLock if
 * a bind is pending, and then runs. If the status is CONNECTED it runs against the stored
 * interface; otherwise STORE_INSTALLATION_ERROR is posted to the main thread. mConnectionStatus is
 * guarded by mLock, and setConnectionStatus wakes waiting tasks once a bind succeeds or fails.
 */
package com.lorletix.svclib;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.lorletix.aidl.OVRServiceInterface;
import com.lorletix.svclib.callback.OVRCallback;
import com.lorletix.svclib.callback.OVREntitlementListCallback;
import com.lorletix.svclib.callback.OVROfferListCallback;
import com.lorletix.svclib.task.OVRAsyncTask;
import com.lorletix.svclib.task.OVREntitlementListTask;
import com.lorletix.svclib.task.OVRLaunchIAPCheckoutFlowTask;
import com.lorletix.svclib.task.OVROfferListTask;
import com.lorletix.svclib.util.OVRErrorCodes;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OVRServiceManager {
    /**
     * Tasks beyond ten queue in the executor until a thread frees up.
     */
    private static final int NUMBER_OF_THREADS_IN_POOL = 10;
    /**
     * Limits a single task's wait for a pending bind. For example, a bind that completes after
     * 1200 ms makes the waiting task fail, while later tasks find CONNECTED.
     */
    private static final long SERVICE_CONNECTION_TIMEOUT_MILLIS = 1000;
    private static final String TAG = OVRServiceManager.class.getSimpleName();
    private final Context mContext;
    private ConnectionStatus mConnectionStatus = ConnectionStatus.NOT_CONNECTED;
    private final Handler mMainThreadHandler;
    private final Object mLock = new Object();
    /**
     * Set and cleared by the connection callbacks, and read by tasks only after they see
     * CONNECTED.
     */
    private OVRServiceInterface mServiceInterface;
    private ServiceConnection mServiceConnection;
    private ExecutorService mThreadPool;

    private enum ConnectionStatus {
        CONNECTED,
        CONNECTING,
        NOT_CONNECTED
    }

    public OVRServiceManager(Context context) {
        // The bind is made through the application context rather than the caller's context.
        this.mContext = context.getApplicationContext();
        // Every error callback is posted through this main-looper handler, so it runs on the main
        // thread.
        this.mMainThreadHandler = new Handler(context.getMainLooper());
        this.mThreadPool = Executors.newFixedThreadPool(NUMBER_OF_THREADS_IN_POOL);
    }

    private ConnectionStatus getConnectionStatus() {
        synchronized (this.mLock) {
            return this.mConnectionStatus;
        }
    }

    private void setConnectionStatus(ConnectionStatus newConnectionStatus) {
        synchronized (this.mLock) {
            this.mConnectionStatus = newConnectionStatus;
            // CONNECTING wakes nobody. Waiters in startTask resume only on a final outcome or when
            // their timeout ends.
            if (newConnectionStatus == ConnectionStatus.CONNECTED || newConnectionStatus == ConnectionStatus.NOT_CONNECTED) {
                this.mLock.notifyAll();
            }
        }
    }

    public void connectInBackground() {
        // No callback is passed, so a failed service verification at this point is only logged.
        this.mThreadPool.execute(new Runnable() {
            public void run() {
                OVRServiceManager.this.connect(null);
            }
        });
    }

    /**
     * The check and the switch to CONNECTING happen together under mLock, so concurrent tasks
     * start at most one bind; the others return and wait in startTask. If the service fails
     * verification, the status stays NOT_CONNECTED and any callback gets
     * STORE_INSTALLATION_ERROR on the main thread.
     */
    private void connect(final OVRCallback nullableCallback) {
        synchronized (this.mLock) {
            ConnectionStatus status = getConnectionStatus();
            if (status == ConnectionStatus.CONNECTING || status == ConnectionStatus.CONNECTED) {
                return;
            }
            OVR.ServiceState state = OVR.getServiceAvailability(this.mContext.getPackageManager());
            if (state != OVR.ServiceState.SIGNATURE_VERIFIED) {
                Log.e(TAG, "Failed verifying service, connection aborted.");
                this.mMainThreadHandler.post(new Runnable() {
                    public void run() {
                        if (nullableCallback != null) {
                            nullableCallback.onError(OVRErrorCodes.STORE_INSTALLATION_ERROR);
                        }
                    }
                });
                return;
            }
            setConnectionStatus(ConnectionStatus.CONNECTING);
        }
        // Android delivers these callbacks on the main thread. They move the status to CONNECTED
        // or back to NOT_CONNECTED, which wakes tasks waiting in startTask.
        this.mServiceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(OVRServiceManager.TAG, "Service connected.");
                OVRServiceManager.this.mServiceInterface = OVRServiceInterface.Stub.asInterface(service);
                OVRServiceManager.this.setConnectionStatus(ConnectionStatus.CONNECTED);
            }

            public void onServiceDisconnected(ComponentName name) {
                Log.e(OVRServiceManager.TAG, "Service disconnected.");
                OVRServiceManager.this.mServiceInterface = null;
                OVRServiceManager.this.setConnectionStatus(ConnectionStatus.NOT_CONNECTED);
            }
        };
        // A refused bind resets the status to NOT_CONNECTED. This notifies waiters, so they fail
        // at once instead of waiting the full timeout.
        if (!this.mContext.bindService(OVR.getServiceIntent(), this.mServiceConnection, Context.BIND_AUTO_CREATE)) {
            Log.d(TAG, "Service connection failed.");
            this.mServiceConnection = null;
            setConnectionStatus(ConnectionStatus.NOT_CONNECTED);
        }
    }

    public void disconnect() {
        // No unbind happens when no connection was created, such as after failed verification or a
        // refused bind.
        if (this.mServiceConnection != null) {
            this.mContext.unbindService(this.mServiceConnection);
        }
        this.mServiceConnection = null;
    }

    public void getIAPOffers(String type, OVROfferListCallback callback) {
        startTask(new OVROfferListTask(this.mMainThreadHandler, type, callback));
    }

    public void getIAPEntitlements(String type, OVREntitlementListCallback callback) {
        startTask(new OVREntitlementListTask(this.mMainThreadHandler, type, callback));
    }

    public void launchIAPCheckoutFlow(String itemSKU, OVREntitlementListCallback callback) {
        // Only the checkout task also receives the application context.
        startTask(new OVRLaunchIAPCheckoutFlowTask(this.mContext, this.mMainThreadHandler, itemSKU, callback));
    }

    /**
     * Each task first ensures a connection, then runs only if connected; otherwise its callback
     * gets STORE_INSTALLATION_ERROR on the main thread.
     */
    private void startTask(final OVRAsyncTask ovrAsyncTask) {
        this.mThreadPool.execute(new Runnable() {
            public void run() {
                OVRServiceManager.this.connect(ovrAsyncTask.getCallback());
                // Give a pending bind a short time to complete before running the task.
                synchronized (OVRServiceManager.this.mLock) {
                    if (OVRServiceManager.this.getConnectionStatus() == ConnectionStatus.CONNECTING) {
                        try {
                            // wait releases mLock, so the connection callback can take the lock
                            // and notify. An interrupt is only logged, and the status is read
                            // again below.
                            OVRServiceManager.this.mLock.wait(SERVICE_CONNECTION_TIMEOUT_MILLIS);
                        } catch (InterruptedException e) {
                            Log.e(OVRServiceManager.TAG, "There was an error connecting to the service.", e);
                        }
                    }
                }
                // Both a status still CONNECTING after the timeout and NOT_CONNECTED lead to
                // STORE_INSTALLATION_ERROR.
                if (OVRServiceManager.this.getConnectionStatus() == ConnectionStatus.CONNECTED) {
                    ovrAsyncTask.execute(OVRServiceManager.this.mServiceInterface);
                } else {
                    OVRServiceManager.this.mMainThreadHandler.post(new Runnable() {
                        public void run() {
                            ovrAsyncTask.getCallback().onError(OVRErrorCodes.STORE_INSTALLATION_ERROR);
                        }
                    });
                }
            }
        });
    }
}
