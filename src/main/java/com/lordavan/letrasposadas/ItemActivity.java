/*
 * Displays one selected item on a card: its title, its content and a blurred background image. The
 * item arrives as JSON in a shared preference and is re-read by loadInfo on every onResume.
 * loadInfo also applies the stored text size and, through setUiColors, the stored card and text
 * colours. A popup menu leads either to a colour picker, whose result returns through
 * onColorSelected, or to a seek-bar dialog that resizes and saves the text on every change. When
 * no purchase is active, an interstitial ad is loaded, and showInterstitial decides on each load
 * whether to show it.
 */
package com.lordavan.letrasposadas;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.lordavan.letrasposadas.data.Item;
import com.lordavan.letrasposadas.utils.Tools;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ItemActivity extends AppCompatActivity implements ColorPickerDialogListener {

    private Context context;
    private App app;
    private Gson gson;

    /* Menu Popup vars */
    private static final int SET_COLOR_BACKGROUND = 1;
    /**
     * SET_COLOR_BACKGROUND (1) and SET_COLOR_TEXT (2) are stored in idSetColor so onColorSelected
     * knows which preference the picked colour belongs to.
     */
    private static final int SET_COLOR_TEXT = 2;

    private Toolbar toolbar;
    private TextView lblTitle;
    private TextView lblContent;
    private ImageView imageView;
    private MaterialButton btnCustom;

    private PopupMenu popupMenu;
    private MaterialCardView cardView;

    private Item item;
    /**
     * The size is in sp, since the one-argument TextView.setTextSize uses sp. It is loaded in
     * loadInfo and changed by the seek bar, which never lets it fall below minTextSize.
     */
    private int currentTextSize = 0;
    private int minTextSize = 0;
    /**
     * Set by showSetColor just before the picker opens and read when the colour comes back. It
     * keeps the last choice until the next menu pick and starts at 0, which matches neither
     * target.
     */
    private int idSetColor = 0;

    /**
     * Both ad fields are created only when no purchase is active and stay null otherwise.
     * showInterstitial returns early for a purchase before touching them.
     */
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);

        this.context = this;
        this.app = (App)this.getApplication();
        this.gson = new Gson();

        this.toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.lblTitle = findViewById(R.id.lblTitle);
        this.lblContent = findViewById(R.id.lblContent);
        this.imageView = findViewById(R.id.imgBackground);
        this.btnCustom = findViewById(R.id.btnCustom);
        this.cardView = findViewById(R.id.cardItemBg);

        this.btnCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCustomMenu();
            }
        });

        /* Monetize Ads */
        if (!app.isActivePurchase()) {
            MobileAds.initialize(this, getString(R.string.ads_admob_app_id));

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.ads_interstitial_full_screen));

            // Create ad request
            adRequest = new AdRequest.Builder().build();

            // Load ads
            interstitialAd.loadAd(adRequest);

            // Set AdListener
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    showInterstitial();
                }
            });
        }


    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // Loading here rather than in onCreate re-reads the item, size and colours from
            // preferences every time the screen returns to the foreground.
            this.loadInfo();
        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    private void loadInfo() {
        try {
            this.minTextSize = this.getResources().getInteger(R.integer.int_min_textsize);
            // Until the seek bar has saved a size, the int_default_textsize resource is used.
            this.currentTextSize = Tools.getIntPreference(this.context, Tools.STORAGE_ITEM_TEXT_SIZE, this.getResources().getInteger(R.integer.int_default_textsize));
            String json_item = Tools.getStringPreference(this.context, Tools.STORAGE_JSON_ITEM_SELECTED, "");
            // The selected item is kept as Gson JSON under STORAGE_JSON_ITEM_SELECTED and rebuilt
            // here into an Item.
            Item item = this.gson.fromJson(json_item, Item.class);

            // When parsing yields null, an error alert is shown and the labels, colours and image
            // are left as they were.
            if (item == null) {
                Tools.showAlertDialog(this.context, getString(R.string.error));
                return;
            }

            this.lblTitle.setText(item.getTitle());
            this.lblContent.setText(item.getContent());
            // One size applies to both title and content, as in updateTextSizeTitle.
            this.lblTitle.setTextSize(this.currentTextSize);
            this.lblContent.setTextSize(this.currentTextSize);

            setUiColors();

            // getIdImage is boxed to an Integer, so Glide loads it as a resource id. The blur uses
            // radius 10 and sampling 3.
            Glide.with(this.context)
                    .load(item.getIdImage())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(10, 3)))
                    .into(this.imageView);
        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showCustomMenu() {
        try {
            // A new PopupMenu is built on each tap and anchored to btnCustom, so it opens beside
            // that button.
            this.popupMenu = new PopupMenu(this.context, this.btnCustom);
            this.popupMenu.inflate(R.menu.menu_popup_custom);
            this.popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.action_menu_popup_text_color:
                            showSetColor(SET_COLOR_TEXT);
                            return true;
                        case R.id.action_menu_popup_card_color:
                            showSetColor(SET_COLOR_BACKGROUND);
                            return true;
                        case R.id.action_menu_popup_text_size:
                            // The seek bar spans 0 to Tools.MAX_TEXT_SIZE and starts at the
                            // current size. Values under minTextSize are raised later in
                            // updateTextSizeTitle.
                            changeTextSize(Tools.MAX_TEXT_SIZE, currentTextSize);
                            return true;
                        default:
                            return false;
                    }
                }
            });
            this.popupMenu.show();
        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    /**
     * idSetColor must be stored before the picker shows, because onColorSelected receives only a
     * dialog id and a colour, not the target.
     */
    private void showSetColor(int idSetColor) {
        try {
            /* Id sent in onColorSelected method */
            this.idSetColor = idSetColor;
            /* Show dialog */
            ColorPickerDialog.newBuilder()
                    .setShowColorShades(false)
                    .show(ItemActivity.this);
        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    private void changeTextSize(int maxSize, int progress) {
        try {
            final Dialog dialog = new Dialog(this.context);
            dialog.setContentView(R.layout.dialog_seekbar);
            dialog.setCancelable(true);

            TextView lblTitle = dialog.findViewById(R.id.lblDialogSeekbarTitle);
            final SeekBar seekBar = dialog.findViewById(R.id.seekBarDialogSeekbar);
            MaterialButton btnOk = dialog.findViewById(R.id.btnDialogSeekbarOk);
            MaterialButton btnCancel = dialog.findViewById(R.id.btnDialogSeekbarCancel);

            // Only OK is offered. Every seek-bar change is saved at once, so there is nothing to
            // undo, and closing by back or an outside tap keeps the chosen size as well.
            btnCancel.setVisibility(View.GONE);
            lblTitle.setText(this.getString(R.string.menu_popup_text_size));

            /* Init Seek bar */
            seekBar.setMax(maxSize);
            seekBar.setProgress(progress);

            // The listener is attached after setProgress, so the starting position does not
            // trigger a save.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        updateTextSizeTitle(progress);
                    } catch (Exception ex) {
                        Tools.toastError(context);
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The isShowing check skips dismissing a dialog that is already closed.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.create();
            dialog.show();

        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    /**
     * Clamps the seek-bar value to the minimum, applies it to both labels and saves it so the next
     * loadInfo restores it. For example, with a minimum of 8, progress 5 gives size 8 and progress
     * 20 gives 20.
     */
    private void updateTextSizeTitle(int newSize) {
        try {
            /* Set title text size */
            this.currentTextSize = (newSize < this.minTextSize)? this.minTextSize : newSize;
            this.lblTitle.setTextSize(this.currentTextSize);
            this.lblContent.setTextSize(this.currentTextSize);
            /* Write size preference */
            Tools.setIntPreference(this.context, Tools.STORAGE_ITEM_TEXT_SIZE, this.currentTextSize);
        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        try {
            // Any other value writes nothing, but the colours are still re-applied from
            // preferences below.
            switch (this.idSetColor) {
                case SET_COLOR_BACKGROUND:
                    Tools.setIntPreference(this.context, Tools.STORAGE_ITEM_CARD_COLOR, color);
                    break;
                case SET_COLOR_TEXT:
                    Tools.setIntPreference(this.context, Tools.STORAGE_ITEM_TEXT_COLOR, color);
                    break;
            }
            /* Set new color */
            this.setUiColors();
        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * A white card and black text are the defaults until colours are picked. It runs from loadInfo
     * and after each colour pick.
     */
    private void setUiColors() {
        try {
            /* Set card color */
            int card_color = Tools.getIntPreference(this.context, Tools.STORAGE_ITEM_CARD_COLOR, Color.WHITE);
            /* Set text color */
            int text_color = Tools.getIntPreference(this.context, Tools.STORAGE_ITEM_TEXT_COLOR, Color.BLACK);
            /* Update ui */
            this.lblTitle.setTextColor(text_color);
            this.lblContent.setTextColor(text_color);
            this.cardView.setCardBackgroundColor(card_color);
        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    private void showInterstitial() {
        try {
            // The purchase flag is checked again because it may have changed since the listener
            // was attached in onCreate.
            if (app.isActivePurchase()) { return; }

            // Launch Interstitial, only interact with the user 1 by ever 3 presentations
            int counter = Tools.getIntPreference(context, Tools.STORAGE_APP_ADS_COUNT, 0) + 1;

            // Clamping means any stored count at or above MAX_ADS_COUNT - 1 still reaches the show
            // branch.
            if (counter >= Tools.MAX_ADS_COUNT) { counter = Tools.MAX_ADS_COUNT;}

            // If MAX_ADS_COUNT were 3, successive loads would store 1, then 2, and the third would
            // reset the count to 0 and show the ad.
            if (counter == Tools.MAX_ADS_COUNT) {
                Tools.setIntPreference(context, Tools.STORAGE_APP_ADS_COUNT, 0);

                // If the ad is not ready, a new load starts. Its onAdLoaded calls this method
                // again, and since the count is already 0, that call only raises it to 1.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    // Load ads
                    interstitialAd.loadAd(adRequest);
                }
            } else {
                Tools.setIntPreference(context, Tools.STORAGE_APP_ADS_COUNT, counter);
            }
        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }


}
