/*
 * Supplies OMSDK inputs: JavaScript read as UTF-8 text from the app's bundled assets, and lists of
 * verification script resources built either from one fixed default script URL or from vendor
 * entries passed in. The script readers log any exception and return null instead of throwing, so
 * callers must check for null. The list builders print a malformed URL or an argument the OMSDK
 * factory rejects, and return an empty or partial list.
 */
package com.fentavio.ads.util;

import android.content.Context;

import com.fentavio.ads.data.VerificationResource;
import com.fentavio.ads.logging.ASLog;
import com.iab.omid.library.appsamurai.adsession.VerificationScriptResource;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains strings to be used for OMSDK integration
 */
public class OmidUtil {

  /**
   * Partner name for OMSDK.
   */
  public static final String PARTNER_NAME = "com.fentavio.adsdk";

  /**
   * Vendor key for the default verification script.
   */
  public static final String VENDOR_KEY = "FentaVio";

  /**
   * Both paths are relative to the app's assets directory, which is where getJs opens them.
   */
  public static final String OMID_JS_PATH = "omsdk/omsdk-v1.js";
  public static final String OMID_VERIFICATION_JS_PATH = "omsdk/omid-validation-verification-script-v1.js";

  public static final String VERIFICATION_JS_URL = "https://cdn.adserver.example/mobile-sdk/omidsdk/1.2.8/omid-validation-verification-script-v1.js";

  public static String getOmidJs(Context context) {
    try {
      // Null here means the asset was missing or unreadable; getJs has already logged why.
      return getJs(context, OMID_JS_PATH);
    } catch (Exception ex) {
      ASLog.e("Parsing error for omsdk: " + ex.getMessage());
      return null;
    }
  }

  public static String getVerificationJs(Context context) {
    try {
      return getJs(context, OMID_VERIFICATION_JS_PATH);
    } catch (Exception ex) {
      ASLog.e("Parsing error for omsdk: " + ex.getMessage());
      return null;
    }
  }

  public static String getJs(Context context, String pathToAsset) {
    // Try-with-resources closes the reader and the asset stream even when opening or reading fails
    // partway.
    try (InputStream omIdJsInputStream = context.getAssets().open(pathToAsset);
         BufferedReader in = new BufferedReader(new InputStreamReader(omIdJsInputStream, "UTF-8"), 16 * 1024)) {

      // Reads in chunks of 4096 chars. Count is how many chars a read filled, so only that many
      // are appended; a 5000-char file gives 4096 then 904.
      char[] buffer = new char[4096];
      int count;

      StringBuilder sb = new StringBuilder();
      while ((count = in.read(buffer)) != -1) {
        sb.append(buffer, 0 ,count);
      }
      return sb.toString();
    } catch (Exception ex) {
      ASLog.e("Parsing error for " + pathToAsset + " " + ex.getMessage());
      return null;
    }
  }

  public static List<VerificationScriptResource> getDefaultVerificationScriptResources() {
    List<VerificationScriptResource> verificationScriptResources = new ArrayList<VerificationScriptResource>();
    try {
      // The default script takes no parameters. If it cannot be built, the error is printed and an
      // empty list is returned.
      VerificationScriptResource verificationScriptResource = VerificationScriptResource
              .createVerificationScriptResourceWithoutParameters(VENDOR_KEY, new URL(VERIFICATION_JS_URL));
      verificationScriptResources.add(verificationScriptResource);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    return verificationScriptResources;
  }

  public static List<VerificationScriptResource> getVerificationScriptResources(ArrayList<VerificationResource> verificationVendors) {
    List<VerificationScriptResource> verificationScriptResources = new ArrayList<VerificationScriptResource>();
    try {
      // The first vendor that fails ends the loop. Vendors added before it are kept and the rest
      // are dropped, so if the second of three URLs is malformed, only the first is returned.
      for (VerificationResource verificationVendor : verificationVendors) {
        VerificationScriptResource verificationScriptResource = VerificationScriptResource
                .createVerificationScriptResourceWithParameters(verificationVendor.getKey(), new URL(verificationVendor.getUrl()), verificationVendor.getParams());
        verificationScriptResources.add(verificationScriptResource);
      }
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    return verificationScriptResources;
  }
}
