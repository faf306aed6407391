/*
 * Robolectric tests of InfoActivity. They check the version label, the licence dialogs and the
 * link to PrivacyPolicyActivity, which is built from the captured intent. They also check the up
 * arrow, and the toast shown when a licence file is missing.
 */
package com.lordavan.letrasposadas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void showsVersionLicencesAndPrivacyPolicy() throws Exception {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();

        String versionName = info.getPackageManager().getPackageInfo(info.getPackageName(), 0).versionName;
        // The label is checked against the version name of the test build's package, which must be
        // 1.0.
        assertEquals("1.0", versionName);
        assertEquals(info.getString(R.string.info_version) + " 1.0",
                ((TextView)info.findViewById(R.id.lblInfoVersion)).getText().toString());

        // entries and names pair up by index: each licence click must load HTML holding that name
        // in an h3 heading.
        int[] entries = {R.id.license02, R.id.license03, R.id.license04};
        String[] names = {"ColorPicker", "Glide", "Glide Transformations"};
        for (int i = 0; i < entries.length; i++) {
            info.findViewById(entries[i]).performClick();
            // Each click opens a new dialog, so the latest one holds the WebView for this entry.
            WebView webView = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
            assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h3>" + names[i] + "</h3>"));
        }

        info.findViewById(R.id.btnPrivacy).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        // The started intent is only recorded, so it is built into PrivacyPolicyActivity by hand
        // to check the URL it loads and its title.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        assertEquals(policy.getString(R.string.privacy_url), shadowOf((WebView)policy.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(policy.getString(R.string.privacy_policy), policy.getSupportActionBar().getTitle());

        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }

    @Test
    public void aMissingLicenceEndsInAToast() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();

        // displayInfo is private, so it is called through reflection with a file name that has no
        // asset. No dialog must open, and the toast must name that file.
        ReflectionHelpers.callInstanceMethod(info, "displayInfo",
                ReflectionHelpers.ClassParameter.from(String.class, "Missing"),
                ReflectionHelpers.ClassParameter.from(String.class, "Missing.txt"));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Missing.txt"));
    }
}
