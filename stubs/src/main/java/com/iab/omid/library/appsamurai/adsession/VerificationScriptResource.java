package com.iab.omid.library.appsamurai.adsession;

import java.net.URL;

/**
 * Stand-in for the OM SDK's VerificationScriptResource, which no registry here serves: one
 * verification script for an ad session, with its vendor key, URL and parameters.
 */
public final class VerificationScriptResource {
    private final String vendorKey;
    private final URL resourceUrl;
    private final String verificationParameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        if (vendorKey == null || vendorKey.trim().isEmpty()) {
            throw new IllegalArgumentException("VendorKey is null or empty");
        }
        if (resourceUrl == null) {
            throw new IllegalArgumentException("ResourceURL is null");
        }
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(
            String vendorKey, URL resourceUrl, String verificationParameters) {
        return new VerificationScriptResource(vendorKey, resourceUrl, verificationParameters);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(
            String vendorKey, URL resourceUrl) {
        return new VerificationScriptResource(vendorKey, resourceUrl, null);
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public URL getResourceUrl() {
        return resourceUrl;
    }

    public String getVerificationParameters() {
        return verificationParameters;
    }
}
