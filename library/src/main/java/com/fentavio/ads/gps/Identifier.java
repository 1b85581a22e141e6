/*
 * Reads the device advertising ID and limit-ad-tracking flag in the background and stores them
 * through GpsHelper. getAdvertisingInfo starts an AsyncTask whose work checks Play Services,
 * fetches the info synchronously and saves it only when the ID is non-empty. Whatever happened, it
 * then asks MobileAds to send its initialization if needed.
 */
package com.fentavio.ads.gps;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fentavio.ads.common.MobileAds;
import com.fentavio.ads.logging.ASLog;

public class Identifier
{
    private final Context mAppContext;

    public Identifier(Context context) {
        mAppContext = context;
    }

    public void getAdvertisingInfo()
    {
        refreshAdvertisingInfo();
    }

    private void refreshAdvertisingInfo()
    {
        AsyncTasks.safeExecuteOnExecutor(new RefreshAdvertisingInfoAsyncTask());
    }

    boolean isPlayServicesAvailable() {
        return GpsHelper.isPlayServicesAvailable(mAppContext);
    }

    void refreshAdvertisingInfoBackgroundThread() {
        if (isPlayServicesAvailable()) {
            final GpsHelper.AdvertisingInfo adInfo = GpsHelper.fetchAdvertisingInfoSync(mAppContext);

            // A null result or an empty ID leaves any previously stored values unchanged.
            if (adInfo != null && !TextUtils.isEmpty(adInfo.advertisingId))
            {
                ASLog.d("Advertising ID: " + adInfo.advertisingId + " limitAdTracking : " + adInfo.limitAdTracking);
                GpsHelper.setAdvertisingId(mAppContext, adInfo.advertisingId);
                GpsHelper.setLimitAdTrackingEnabled(mAppContext, adInfo.limitAdTracking);
            }
            else {
                ASLog.w("Call to 'getAdvertisingIdInfo' returned invalid value.");
            }

        } else {
            ASLog.w("Play Services is not Available!");
        }

        // Reached on every path, so SDK initialization goes ahead even without an advertising ID;
        // skipped when MobileAds has no instance yet.
        if (MobileAds.getInstance() != null)
            MobileAds.getInstance().sendInitializeSDKIfNeeded();
    }

    private class RefreshAdvertisingInfoAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            refreshAdvertisingInfoBackgroundThread();
            return null;
        }
    }
}
