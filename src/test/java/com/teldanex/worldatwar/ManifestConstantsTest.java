/*
 * Loads each listed package's nested Manifest$permission class by reflection and reads its static
 * C2D_MESSAGE field. Every one must hold the app's own permission string.
 */
package com.teldanex.worldatwar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ManifestConstantsTest {

    private static final String[] PACKAGES = {
        "com.DorbeVik.I2Localization", "com.batch.android", "com.garrobex.naveriap",
        "com.google.android.gms.analyticsservices", "com.google.android.gms.analyticsservices.license",
        "com.google.android.gms.analyticsservices.app.library.license",
        "com.google.android.gms.analyticsservices_app_library", "com.google.android.gms.identity",
        "com.google.android.gms.tagmanager.legacy.license", "com.google.android.gms.tagmanager_legacy",
        "com.priterex.commonlib", "com.teldanex.worldatwar", "com.teldanex.worldatwar.resources",
        "com.zenlafen.androidbuddy", "net.ixsafen.plugins.googlecloudmessaging",
    };

    @Test
    public void everyPackageGivesTheAppsC2dMessagePermission() throws Exception {
        for (String pkg : PACKAGES) {
            // get(null) works because the field is static. A package with no such class or field
            // throws and fails the test, and on a mismatch assertEquals names the package.
            Object value = Class.forName(pkg + ".Manifest$permission").getField("C2D_MESSAGE").get(null);
            assertEquals(pkg, "com.teldanex.worldatwar.permission.C2D_MESSAGE", value);
        }
    }
}
