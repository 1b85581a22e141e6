package com.fentavio.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Utility class that helps access the shared preference file used by the FentaVio Ad SDK.
 *
 * The FentaVio AD SDK stores these files at:
 *
 * /data/data/[package-name]/shared_prefs/FentaVioAdSDK.xml.
 */
public final class SharedPreferencesHelper {

  /**
   * Holds static helpers only and is never instantiated.
   */
  private SharedPreferencesHelper() {}

  /**
   * The name of the shared preferences file.
   */
  public static final String DEFAULT_PREFERENCE_NAME = "FentaVioAdSDK";

  /**
   * Builds the shared preference with the default name.
   *
   * @param context A valid context.
   * @return The shared preferences of the default name.
   */
  public static SharedPreferences getSharedPreferences(
      @NonNull Context context) {
    // MODE_PRIVATE limits the file to the calling app. Within one process, the same name always
    // returns the same instance.
    return context.getSharedPreferences(DEFAULT_PREFERENCE_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Builds the shared preference with the given name.
   *
   * @param context A valid context.
   * @param name Name of the shared preferences.
   * @return The shared preferences of the given name.
   */
  public static SharedPreferences getSharedPreferences(
      @NonNull Context context, @NonNull String name) {
    return context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }
}
