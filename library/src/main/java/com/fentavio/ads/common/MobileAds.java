/*
 * Keeps one process-wide SDK object that owns a Retrofit client for BuildConfig.API_URL with Gson
 * conversion, the app id and the latest server configuration. Every static initialize call reruns
 * a version check against the default SharedPreferences. That check decides whether an
 * SDK-initialize event ("initialized" or "upgraded") goes out before the session-initialize event.
 * Both requests are enqueued asynchronously. A reply to the SDK event stores the current version,
 * so later starts send only the session event, and a session reply carrying a conf replaces the
 * held Conf.
 */
package com.fentavio.ads.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fentavio.ads.BuildConfig;
import com.fentavio.ads.api.AdServerService;
import com.fentavio.ads.data.Conf;
import com.fentavio.ads.data.Helper;
import com.fentavio.ads.data.PingParams;
import com.fentavio.ads.data.SessionInitResponse;
import com.fentavio.ads.gps.GpsHelper;
import com.fentavio.ads.gps.Identifier;
import com.fentavio.ads.logging.ASLog;

import java.util.logging.Level;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MobileAds {
    /**
     * Preference key for the version the server last answered; if the key is absent, the SDK event
     * has never had a reply.
     */
    private static final String SHARED_PREF_SDK_VERSION = "SDK_VERSION";
    private static final String EVENT_TYPE_UPGRADED = "upgraded";
    private static final String EVENT_TYPE_INITIALIZED = "initialized";

    private AdServerService service;
    private String appId;
    private Context context;
    private Conf conf;

    public static MobileAds instance;

    private MobileAds(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BuildConfig.API_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        service = retrofit.create(AdServerService.class);
    }

    /**
     * Initializes the Mobile Ads SDK.
     *
     * @param appId Account id
     */
    public static void initialize(Context context, String appId) {
        // Only the first call builds the instance, so a later call with another context or appId
        // keeps the first values, yet still reruns the version check and the advertising lookup
        // below.
        if (instance == null) {
            ASLog.d("Acme Mobile Ads Initialized With ID : " + appId +
                    " v"+ Helper.getSDKVersion());
            ASLog.d("Use AdRequest.Builder.addTestDevice(\"" + Helper.generateUniqueID(context)
                    + "\") to get test ads on this device.");
            instance = new MobileAds(context, appId);
        }
        instance.initialize();
        Identifier identifier = new Identifier(context);
        identifier.getAdvertisingInfo();
    }

    public static void setLogLevel(Level level) {
        ASLog.setSdkHandlerLevel(level);
    }

    public static MobileAds getInstance() {
        return instance;
    }

    /**
     * Reads the static instance directly, so calling it before initialize throws a
     * NullPointerException.
     */
    public static String getAppId() {
        return instance.appId;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Checks sdk version in Shared Preferences
     * If it does not exist and the advertising id is available, it will
     * send InitializeSDK request with eventType "initialized";
     * if it differs from the current version, with eventType "upgraded"
     */
    private void initialize() {
        String currentSDKVersion = Helper.getSDKVersion();
        String latestSDKVersion = getLatestSDKVersion();

        ASLog.d("Current SDK Version: " + currentSDKVersion + "  Latest SDK Version: " + latestSDKVersion);

        // Worked cases: with nothing stored and no advertising id yet, nothing is sent. With
        // nothing stored and an id, "initialized" is sent, then the session. A stored "0.2.0"
        // against a current "0.3.0" sends "upgraded", then the session. Matching versions send
        // only the session.
        if (latestSDKVersion == null) {
            if(GpsHelper.getAdvertisingId(context).isEmpty()) {
                ASLog.d("Wait for AdvertisingId");
            } else {
                sendInitializeSDK(EVENT_TYPE_INITIALIZED);
                sendInitializeSession();
            }
        } else if (!currentSDKVersion.equals(latestSDKVersion)) {
            sendInitializeSDK(EVENT_TYPE_UPGRADED);
            sendInitializeSession();
        } else {
            sendInitializeSession();
        }
    }

    /**
     * Sends session initialize request
     */
    private void sendInitializeSession() {
        ASLog.d("Sending Initialize Session Event");
        Call<SessionInitResponse> call = service.sendSessionInitialize(generatePingParams(null));
        call.enqueue(new Callback<SessionInitResponse>() {
            @Override
            public void onResponse(Call<SessionInitResponse> call, Response<SessionInitResponse> response) {
                ASLog.d("Initialize Session Event Sent Successfully!");

                // Retrofit also calls onResponse for HTTP error replies, whose body is null. In
                // that case, and when the server sends no conf, the previous Conf is kept, which
                // is null until a first success.
                if(response.body() != null && response.body().getConf() != null) {
                    setConf(response.body().getConf());
                }
            }

            @Override
            public void onFailure(Call<SessionInitResponse> call, Throwable t) {
                ASLog.e("Failed to Sent Initialize Session!");

            }
        });
    }

    /**
     * Sends sdk initialize request
     * @param eventType initialized or upgraded
     */
    private void sendInitializeSDK(String eventType) {
        ASLog.d("Sending Initialize SDK Event " + eventType);

        Call<ResponseBody> call = service.sendSDKInitialize(generatePingParams(eventType));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any HTTP reply, error status included, lands here and records the version. Only
                // a transport failure leaves the key unset, so the next start sends "initialized"
                // again.
                writeLatestSDKVersion();
                ASLog.d("Initialize SDK Event Successfully!");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ASLog.e("Failed to Sent Initialize SDK!");
            }
        });
    }

    /**
     * Session events pass a null eventType; SDK events pass "initialized" or "upgraded".
     */
    private PingParams generatePingParams(String eventType) {
        return PingParams.generate(context, appId, eventType);
    }

    /**
     * Gets latest sdk version saved in Shared Preferences
     * @return version code or null
     */
    private String getLatestSDKVersion() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(SHARED_PREF_SDK_VERSION, null);
    }

    /**
     * Writes current sdk version to Shared Preferences
     */
    private void writeLatestSDKVersion() {
        String currentSDKVersion = Helper.getSDKVersion();

        ASLog.d("Writing Latest SDK Version to Shared Pref V" + currentSDKVersion);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(SHARED_PREF_SDK_VERSION, currentSDKVersion);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getLatestSDKVersion already sees the new value.
        editor.apply();
    }

    /**
     * Sends Initialized SDK If Needed
     */
    public void sendInitializeSDKIfNeeded() {
        ASLog.d("Send Initialize SDK If Needed");
        // Unlike the private check, this does not wait for an advertising id. It does nothing once
        // any version is stored, so an upgrade is never reported from here.
        if(getLatestSDKVersion() == null) {
            sendInitializeSDK(EVENT_TYPE_INITIALIZED);
            sendInitializeSession();
        }

    }

    public Conf getConf() {
        return this.conf;
    }

    public void setConf(Conf conf) {
        this.conf = conf;
    }
}
