/*
 * Robolectric tests of the song screen. One covers the custom menu's colour and text size choices,
 * which are stored in preferences and applied to the title, lyrics and card. Another covers the
 * ad-load counter, and a third checks that an active purchase leaves out the interstitial ad.
 * Songs are opened from a started MainActivity through MainActivityTest's helpers.
 */
package com.lordavan.letrasposadas;

import static com.lordavan.letrasposadas.MainActivityTest.openSong;
import static com.lordavan.letrasposadas.MainActivityTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.card.MaterialCardView;
import com.lordavan.letrasposadas.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ItemActivityTest {

    /** Opens the custom menu with the song screen's button and picks an entry of it. */
    private static void pick(ItemActivity item, int menuId) {
        // The button shows the popup, whose menu is read from ItemActivity's private field.
        // performIdentifierAction runs the chosen item's handler, and idle then runs work posted
        // to the main looper.
        item.findViewById(R.id.btnCustom).performClick();
        PopupMenu popupMenu = ReflectionHelpers.getField(item, "popupMenu");
        popupMenu.getMenu().performIdentifierAction(menuId, 0);
        MainActivityTest.idle();
    }

    /**
     * Both text views must share the text colour and size. Sizes are compared in pixels with a
     * 0.01 tolerance.
     */
    private static void assertLook(ItemActivity item, int textColor, int cardColor, float textSize) {
        TextView title = item.findViewById(R.id.lblTitle);
        TextView content = item.findViewById(R.id.lblContent);
        assertEquals(textColor, title.getCurrentTextColor());
        assertEquals(textColor, content.getCurrentTextColor());
        assertEquals(cardColor, ((MaterialCardView)item.findViewById(R.id.cardItemBg)).getCardBackgroundColor().getDefaultColor());
        assertEquals(textSize, title.getTextSize(), 0.01f);
        assertEquals(textSize, content.getTextSize(), 0.01f);
    }

    @Test
    public void coloursAndTextSizeAreSavedAppliedAndKept() throws Exception {
        MainActivity main = startMain().get();
        ItemActivity item = openSong(main, 0).get();
        // scaledDensity turns sp into pixels: at 2.0, a size of 25 sp is expected to be 50 px.
        float density = item.getResources().getDisplayMetrics().scaledDensity;

        pick(item, R.id.action_menu_popup_text_color);
        assertNotNull(item.getSupportFragmentManager().findFragmentByTag("color-picker-dialog"));
        // The colour is handed to onColorSelected directly, as the picker would, without tapping
        // the dialog.
        item.onColorSelected(0, Color.RED);
        pick(item, R.id.action_menu_popup_card_color);
        item.onColorSelected(0, Color.YELLOW);

        pick(item, R.id.action_menu_popup_text_size);
        SeekBar seekBar = ShadowDialog.getLatestDialog().findViewById(R.id.seekBarDialogSeekbar);
        assertEquals(30, seekBar.getMax());
        // Progress 2 must store int_min_textsize, so a progress below the minimum gives the
        // minimum.
        seekBar.setProgress(2);

        int minTextSize = item.getResources().getInteger(R.integer.int_min_textsize);
        assertEquals(Color.RED, Tools.getIntPreference(item, "storage-item-text-color", 0));
        assertEquals(Color.YELLOW, Tools.getIntPreference(item, "storage-item-card-color", 0));
        assertEquals(minTextSize, Tools.getIntPreference(item, "storage-item-text-size", 0));
        assertLook(item, Color.RED, Color.YELLOW, minTextSize * density);

        // Progress 25 becomes 25 sp, so progress at or above the minimum is the size itself.
        seekBar.setProgress(25);
        assertLook(item, Color.RED, Color.YELLOW, 25 * density);

        // A second song opened later must take the same stored look.
        assertLook(openSong(main, 3).get(), Color.RED, Color.YELLOW, 25 * density);
    }

    @Test
    public void everyThirdLoadedAdResetsTheCount() throws Exception {
        ItemActivity item = openSong(startMain().get(), 0).get();
        InterstitialAd interstitialAd = ReflectionHelpers.getField(item, "interstitialAd");
        AdListener adListener = interstitialAd.getAdListener();

        // The default of -1 would show up if the counter were never written.
        int[] counts = new int[3];
        for (int i = 0; i < 3; i++) {
            adListener.onAdLoaded();
            counts[i] = Tools.getIntPreference(item, "storage-app-ads-count", -1);
        }
        // After the third load the counter is back at 0, so the stored count runs 1, 2, 0.
        assertEquals("[1, 2, 0]", java.util.Arrays.toString(counts));
    }

    @Test
    public void noAdsWithAnActivePurchase() throws Exception {
        MainActivity main = startMain().get();
        ((App)main.getApplication()).setActivePurchase(true);

        // With a purchase active, the interstitial ad field must stay null.
        assertNull(ReflectionHelpers.getField(openSong(main, 0).get(), "interstitialAd"));
    }
}
