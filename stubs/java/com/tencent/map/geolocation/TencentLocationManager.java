// Stand-in for the Tencent location SDK's TencentLocationManager (com.tencent.map.geolocation): a device
// that answers each request with one fix read from StubLocationSetting at request time, delivered to the
// listener on the main thread unless the listener was removed first.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class TencentLocationManager {

    private static TencentLocationManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<TencentLocationListener> mListeners = new HashSet<TencentLocationListener>();

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TencentLocationManager();
        }
        return sInstance;
    }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        final int error = StubLocationSetting.error();
        final TencentLocation location = error == TencentLocation.ERROR_OK ? StubLocationSetting.read() : null;
        synchronized (mListeners) {
            mListeners.add(listener);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    if (!mListeners.contains(listener)) {
                        return;
                    }
                }
                listener.onLocationChanged(location, error, error == TencentLocation.ERROR_OK ? "OK" : "ERROR");
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }
}
