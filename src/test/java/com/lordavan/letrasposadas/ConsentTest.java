/*
 * Robolectric tests of the consent steps that MainActivity runs at start. They cover the privacy
 * dialog, which needs its checkbox ticked, and the ad-consent form, whose answer is stored and
 * reused. They also check that neither is shown without a network. Each test starts the screen
 * with MainActivityTest.startMain and finds dialogs through Robolectric's record of shown dialogs.
 */
package com.lordavan.letrasposadas;

import static com.lordavan.letrasposadas.MainActivityTest.alertMessage;
import static com.lordavan.letrasposadas.MainActivityTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * Returns the first showing dialog that holds the privacy checkbox, or null, which tells the
     * privacy dialog apart from alerts and the consent form.
     */
    private static Dialog privacyDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.checkboxPrivacy) != null) return dialog;
        }
        return null;
    }

    @Test
    public void privacyDialogNeedsTheTickAndShowsOnce() throws Exception {
        MainActivity main = startMain().get();
        Dialog dialog = privacyDialog();

        // Pressing Next with the box unticked must raise the privacy_policy_alert message and
        // leave the dialog open.
        dialog.findViewById(R.id.btnPrivacyNext).performClick();
        assertEquals(main.getString(R.string.privacy_policy_alert), alertMessage());
        assertTrue(dialog.isShowing());

        ((CheckBox)dialog.findViewById(R.id.checkboxPrivacy)).setChecked(true);
        dialog.findViewById(R.id.btnPrivacyNext).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(((App)main.getApplication()).isUserConsentHasBeenGranted());

        // A second start in the same app must not ask again, so the granted consent has to
        // persist.
        startMain();
        assertNull(privacyDialog());
    }

    @Test
    public void consentFormAnswerIsStoredAndUsedOnLaterStarts() throws Exception {
        App app = (App)startMain().get().getApplication();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The consent form is the latest AlertDialog, and its title must be the privacy URL as
        // java.net.URL prints it.
        assertEquals(new URL(app.getString(R.string.privacy_url)).toString(), shadowOf(form).getTitle().toString());

        // Personalized ads are switched on first, so the assertion shows that the choice turned
        // them off. ConsentForm lists personalized before non-personalized, so item 1 is
        // non-personalized when both are offered.
        app.setShowPersonalizedAds(true);
        shadowOf(form).clickOnItem(1);
        assertFalse(app.isShowPersonalizedAds());
        // Clearing the record means the next check sees only dialogs from the following start.
        ShadowAlertDialog.reset();
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A status written straight into ConsentInformation must be read on the next start and
        // switch personalized ads back on.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED);
        startMain();
        assertTrue(app.isShowPersonalizedAds());
    }

    @Test
    public void nothingIsAskedWithoutANetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, the start is expected to show no dialog at all.
        shadowOf((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        startMain();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
