/*
 * Tests OmidUtil under Robolectric in three areas: the fixed default verification resource, the
 * conversion of a Video's verification resources, and the reading of OM SDK scripts from the app's
 * assets. The Video is built with Gson from a JSON string rather than fetched.
 */
package com.fentavio.ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fentavio.ads.data.Video;
import com.google.gson.Gson;
import com.iab.omid.library.appsamurai.adsession.VerificationScriptResource;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OmidUtilTest {
    /**
     * Robolectric's application context, which the asset reads in the last test need.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultResourceCarriesTheVendorKeyAndScriptUrl() {
        List<VerificationScriptResource> resources = OmidUtil.getDefaultVerificationScriptResources();
        assertEquals(1, resources.size());
        assertEquals(OmidUtil.VENDOR_KEY, resources.get(0).getVendorKey());
        assertEquals(OmidUtil.VERIFICATION_JS_URL, resources.get(0).getResourceUrl().toString());
    }

    @Test
    public void videoVerificationResourcesStopAtTheFirstMalformedUrl() {
        // The third entry's url cannot be parsed as a URL, and a valid fourth entry follows it.
        Video video = new Gson().fromJson("{\"verification_resources\":["
                + "{\"vendor_key\":\"v1\",\"url\":\"https://verify.example/1.js\",\"params\":\"p=1\"},"
                + "{\"vendor_key\":\"v2\",\"url\":\"https://verify.example/2.js\",\"params\":\"p=2\"},"
                + "{\"vendor_key\":\"v3\",\"url\":\"not a url\",\"params\":\"p=3\"},"
                + "{\"vendor_key\":\"v4\",\"url\":\"https://verify.example/4.js\",\"params\":\"p=4\"}]}", Video.class);
        List<VerificationScriptResource> resources = OmidUtil.getVerificationScriptResources(video.getVerificationResources());
        // Only entries one and two survive; entry four is valid but is dropped because it comes
        // after the malformed third.
        assertEquals(2, resources.size());
        assertEquals("v2", resources.get(1).getVendorKey());
        assertEquals("https://verify.example/2.js", resources.get(1).getResourceUrl().toString());
        // The JSON params value is carried over as the resource's verification parameters.
        assertEquals("p=2", resources.get(1).getVerificationParameters());
    }

    @Test
    public void scriptsAreReadFromTheAssetsAndAMissingOneIsNull() {
        // Only checks that the returned text contains the given name, not the whole script.
        assertTrue(OmidUtil.getOmidJs(context).contains("omsdk-v1.js"));
        assertTrue(OmidUtil.getVerificationJs(context).contains("omid-validation-verification-script-v1.js"));
        // A path with no asset gives null rather than an exception.
        assertNull(OmidUtil.getJs(context, "omsdk/missing.js"));
    }
}
