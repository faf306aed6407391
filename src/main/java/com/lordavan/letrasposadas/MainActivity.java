/*
 * Shows the main screen: a staggered grid of song items loaded on a background thread over a
 * blurred background image, with toolbar actions that open an info screen or share the app. On
 * creation it starts a billing helper and queries owned in-app purchases, either at once or after
 * the billing service connects. The result decides whether the remove-ads button shows and is
 * copied to the App object. It also runs an ad-consent status check and a one-time privacy-policy
 * dialog, both skipped when offline, and stores the user's choices on the App object. Tapping a
 * grid item writes it as JSON to preferences before the detail screen opens.
 */
package com.lordavan.letrasposadas;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.lordavan.letrasposadas.adapters.ItemAdapter;
import com.lordavan.letrasposadas.billing.PurchaseHelper;
import com.lordavan.letrasposadas.billing.PurchaseHelperListener;
import com.lordavan.letrasposadas.data.Item;
import com.lordavan.letrasposadas.utils.ItemOffsetDecoration;
import com.lordavan.letrasposadas.utils.Tools;

import java.net.URL;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Implements the adapter's click callback, so each tapped item arrives in clickListener together
 * with the title view used for the shared-element animation.
 */
public class MainActivity extends AppCompatActivity implements ItemAdapter.ClickListener{

    private Context context;
    private App app;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private ItemAdapter adapter;
    private ImageView imgBgMain;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private TextView lblAppTitle;
    private MaterialButton btnDeleteAds;
    private Gson gson;

    /**
     * Built only when the consent status comes back UNKNOWN for a user in the EEA or at an unknown
     * location, then loaded and shown asynchronously.
     */
    private ConsentForm consentForm;
    private ConsentInformation consentInformation;

    private PurchaseHelper purchaseHelper;
    /**
     * Set when the billing service is not yet connected in onCreate, so the purchase query is
     * deferred to onServiceConnected, which runs it and clears the flag.
     */
    private boolean isPurchaseQueryPending;
    /**
     * Latest purchase list from either a history query or a purchase update, whichever arrived
     * last.
     */
    private List<Purchase> purchaseHistory;
    /**
     * True only when the latest purchase list is non-null and non-empty; checkPurchasedItems turns
     * it into button visibility and the App flag.
     */
    private boolean isPurchaseActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        context = MainActivity.this;
        app = (App)getApplication();

        gson = new Gson();

        toolbar = findViewById(R.id.toolbarMain);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");

        lblAppTitle = findViewById(R.id.lblAppTitle);
        imgBgMain = findViewById(R.id.imgBgMain);
        recyclerView = findViewById(R.id.recyclerView);
        btnDeleteAds = findViewById(R.id.btnDeleteAds);
        progressBar = findViewById(R.id.progressBar);

        // Column count comes from Tools for this activity; the grid scrolls vertically with that
        // many spans.
        int numberOfColumns = Tools.getColumns(MainActivity.this, context);
        layoutManager = new StaggeredGridLayoutManager(numberOfColumns, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Adds the grid_margin dimension as spacing around each grid cell.
        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(MainActivity.this,
                R.dimen.grid_margin);
        recyclerView.addItemDecoration(itemOffsetDecoration);

        //Start purchase helper
        purchaseHelper = new PurchaseHelper(MainActivity.this, getPurchaseHelperListener());

        //Hide Ads if purchase is already done
        if(purchaseHelper != null && purchaseHelper.isServiceConnected()) {
            //Check if purchase is active
            purchaseHelper.getPurchasedItems(BillingClient.SkuType.INAPP);
        }else{
            // The INAPP query is not lost here: onServiceConnected in the listener below sees this
            // flag and runs it.
            isPurchaseQueryPending = true;
        }

        btnDeleteAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the billing flow; its outcome arrives asynchronously in
                // onPurchasesUpdated.
                startPurchase();
            }
        });

        //Check for consent
        checkForConsent();

        //User consent
        requestUserConsent();

        //Load items
        loadItems();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Opens the info screen with a shared-element transition on the app title; the target
        // screen must use the same "appTitle" transition name for the animation to pair.
        if(id == R.id.action_info){
            Intent intent = new Intent(context, InfoActivity.class);
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(MainActivity.this, lblAppTitle, "appTitle");
            startActivity(intent, options.toBundle());
            return true;
        }

        if(id == R.id.action_share){
            shareApp();
            return true;
        }

        // Ids not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the billing connection so the helper does not outlive the activity.
        if(purchaseHelper != null){
            purchaseHelper.endConnection();
        }

    }

    @Override
    public void onResume(){
        // If super.onResume throws, an error toast is shown and the exception is not rethrown.
        try {
            super.onResume();

        }catch (Exception e){
            Tools.toastError(context);
        }

    }

    /**
     * Hides the grid while items load, fetches the songs on a new thread, then reveals the grid on
     * the UI thread whether or not the fetch succeeded.
     */
    private void loadItems(){
        try{
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

            // The adapter is created and attached once, so later calls reuse it and only replace
            // its list.
            if (adapter == null) {
                adapter = new ItemAdapter(context, MainActivity.this);
                recyclerView.setAdapter(adapter);
            }

            progressBar.setVisibility(View.VISIBLE);

            new Thread(){
                public void run(){
                    try {
                        // Tools.getSongsItems runs off the main thread; if it throws, the adapter
                        // keeps whatever list it had before.
                        adapter.setList(Tools.getSongsItems(context));
                    }catch (Exception e){
                        runOnUiThread(() -> {
                            Tools.toastError(context);
                        });
                    }finally {
                        // Runs after success or failure, so the progress bar is always hidden and
                        // the grid always shown again.
                        runOnUiThread(() -> {
                            // Loads the background drawable with a cross-fade and a blur of radius
                            // 20 at a sampling factor of 3, which downscales the image before
                            // blurring.
                            Glide.with(context)
                                    .load(R.drawable.ic_bg_main)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20, 3)))
                                    .into(imgBgMain);

                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        });
                    }
                }
            }.start();
        }catch (Exception e){
            Tools.toastError(context);
        }
    }

    /**
     * The item is written to preferences before startActivity, so the stored JSON is in place by
     * the time the detail screen starts; the tapped title view is animated under the "itemTitle"
     * transition name.
     */
    @Override
    public void clickListener(Item item, TextView animatedTextView) {
        try{
            String json = gson.toJson(item);
            Tools.setStringPreference(context, Tools.STORAGE_JSON_ITEM_SELECTED, json);
            Intent intent = new Intent(context, ItemActivity.class);
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(MainActivity.this, animatedTextView, "itemTitle");
            startActivity(intent, options.toBundle());
        }catch (Exception e){
            Tools.toastError(context);
        }
    }

    /**
     * With no active network it returns at once, leaving the App's personalized-ads setting
     * untouched.
     */
    private void checkForConsent(){
        try{

            if(!Tools.activeNetwork(context))
                return;

            consentInformation = ConsentInformation.getInstance(context);

            String[] publisherIds  = {"pub-0000000000000000"};
            consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA); //Testing with Geography EEA
            // Asynchronous: each known status is stored back into ConsentInformation and mirrored
            // to the App as a personalized or non-personalized ads flag.
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    switch (consentStatus) {
                        case PERSONALIZED:
                                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
                                app.setShowPersonalizedAds(true);
                            break;
                        case NON_PERSONALIZED:
                                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                app.setShowPersonalizedAds(false);
                            break;
                        // An unknown status prompts the user only inside the EEA or where location
                        // is unknown; everywhere else it is treated as personalized.
                        case UNKNOWN:
                            if(ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown())
                                requestConsent();
                            else{
                                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
                                app.setShowPersonalizedAds(true);
                            }

                            break;
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    // User's consent status failed to update.
                    Tools.toastError(context);
                }
            });

        }catch (Exception e){
            Tools.toast(context, e.getMessage());
        }

    }

    /**
     * A malformed privacy URL string makes new URL throw, and its message is shown as a toast, so
     * no form is built.
     */
    private void requestConsent(){
        try{
            URL privacyUrl = new URL(getString(R.string.privacy_url));

            consentForm = new ConsentForm.Builder(context, privacyUrl).withListener(new ConsentFormListener() {
                @Override
                public void onConsentFormLoaded() {
                    super.onConsentFormLoaded();
                    // The form is shown only after it has loaded, so showConsentForm never runs on
                    // an unloaded form.
                    showConsentForm();
                }

                @Override
                public void onConsentFormError(String errorDescription) {
                    super.onConsentFormError(errorDescription);
                }

                @Override
                public void onConsentFormOpened() {
                    super.onConsentFormOpened();
                }

                @Override
                public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                    super.onConsentFormClosed(consentStatus, userPrefersAdFree);

                    // When the user prefers an ad-free option, nothing is stored here.
                    if(!userPrefersAdFree){
                        switch (consentStatus){
                            case PERSONALIZED:
                                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
                                app.setShowPersonalizedAds(true);
                                break;
                            case NON_PERSONALIZED:
                                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                app.setShowPersonalizedAds(false);
                                break;
                            // An UNKNOWN result after closing the form is stored as
                            // non-personalized, the stricter choice.
                            case UNKNOWN:
                                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                app.setShowPersonalizedAds(false);
                                break;
                        }
                    }

                }
            }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();

            // Loading is asynchronous; onConsentFormLoaded above shows the form when it is ready.
            consentForm.load();

        }catch (Exception e){
            Tools.toast(context, e.getMessage());
        }

    }

    /**
     * Called only from onConsentFormLoaded, after consentForm has been built.
     */
    private void showConsentForm(){

        try{

            consentForm.show();

        }catch (Exception e){
            Tools.toast(context, e.getMessage());
        }

    }

    /**
     * Returns early once the App reports consent granted, or when offline, so the dialog appears
     * at most until the user accepts.
     */
    private void requestUserConsent(){

        try{

            if(app.isUserConsentHasBeenGranted())
                return;

            if(!Tools.activeNetwork(context))
                return;

            Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_user_consent);
            dialog.setTitle(getString(R.string.privacy_policy));
            // The dialog cannot be dismissed with back or an outside tap, so the checkbox and
            // button are the only way past it.
            dialog.setCancelable(false);
            CheckBox checkboxPrivacy = dialog.findViewById(R.id.checkboxPrivacy);
            Button btnPrivacyNext = dialog.findViewById(R.id.btnPrivacyNext);

            btnPrivacyNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With the box unchecked, an alert is shown and the dialog stays open; with it
                    // checked, consent is recorded before the dialog is dismissed.
                    if(!checkboxPrivacy.isChecked()) {
                        Tools.showAlertDialog(context, getString(R.string.privacy_policy_alert));
                    }else{
                        app.setUserConsentHasBeenGranted(true);
                        if(dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }
                }
            });

            dialog.show();

        }catch (Exception e){
            Tools.toast(context, e.getMessage());
        }

    }

    /**
     * Returns a new listener on each call; onCreate passes it to the PurchaseHelper, so its
     * callbacks reach this activity's fields.
     */
    public PurchaseHelperListener getPurchaseHelperListener() {
        return new PurchaseHelperListener() {
            @Override
            public void onServiceConnected(int resultCode) {
                // The pending flag makes the deferred query run at most once, even if the service
                // reconnects later.
                if (isPurchaseQueryPending){
                    //Check if purchase is active
                    purchaseHelper.getPurchasedItems(BillingClient.SkuType.INAPP);
                    isPurchaseQueryPending = false;
                }
            }

            @Override
            public void onSkuQueryResponse(List<SkuDetails> skuDetailsList) {

            }

            // A null or empty list means no active purchase, and any non-empty list means active.
            // For example, one returned purchase sets isPurchaseActive to true and hides the
            // remove-ads button.
            @Override
            public void onPurchasehistoryResponse(List<Purchase> purchases) {
                purchaseHistory = purchases;

                if (purchaseHistory != null) {
                    if(purchaseHistory.size() > 0){
                        isPurchaseActive = true;
                    }else{
                        isPurchaseActive = false;
                    }
                }else{
                    isPurchaseActive = false;
                }

                checkPurchasedItems();
            }

            @Override
            public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
                // Reset first, so a successful update with a null or empty list leaves the
                // purchase inactive.
                isPurchaseActive = false;

                // BillingResponseCode.OK and code 7 are both treated as success: the purchase_ok
                // dialog is shown and the UI is refreshed from the returned list.
                if (resultCode == BillingClient.BillingResponseCode.OK || resultCode == 7) {
                    purchaseHistory = purchases;

                    if (purchaseHistory != null) {
                        if(purchaseHistory.size() > 0)
                            isPurchaseActive = true;
                    }

                    String message = getString(R.string.purchase_ok);
                    Tools.showAlertDialog(context, message);

                    checkPurchasedItems();
                } else {
                    // Handle any other error codes.
                    String message = getString(R.string.purchase_error);
                    // On any other code only the error dialog is shown; checkPurchasedItems is not
                    // called, so the button and the App flag keep their previous state.
                    Tools.showAlertDialog(context, message);
                }
            }
        };
    }

    /**
     * Requests the in-app product by its fixed id; failures while launching only show an error
     * toast.
     */
    private void startPurchase() {

        try{
            purchaseHelper.launchBillingFLow(BillingClient.SkuType.INAPP, "vlnc_p_0001");
        }catch (Exception e){
            Tools.toastError(context);
        }

    }


    /**
     * Mirrors isPurchaseActive into the button (hidden when active) and the App object, and
     * rebuilds the options menu through invalidateOptionsMenu, which calls onCreateOptionsMenu
     * again.
     */
    private void checkPurchasedItems() {
        try{
            if (isPurchaseActive){
                btnDeleteAds.setVisibility(View.GONE);
            }else{
                btnDeleteAds.setVisibility(View.VISIBLE);
            }

            //Recreate options menu
            invalidateOptionsMenu();

            app.setActivePurchase(isPurchaseActive);

        }catch (Exception e){
            Tools.toastError(context);
        }
    }

    /**
     * The subject is the app name and main title, and the body adds the share text and the app's
     * store page link; the chooser lets the user pick the target app, and any exception is
     * ignored.
     */
    private void shareApp() {
        try {
            String title = getString(R.string.app_name) + ":\n" + getString(R.string.title_main);
            String summary = title + "\n" + getString(R.string.share_app);
            String shareVia = getString(R.string.select_option);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, title);
            share.putExtra(Intent.EXTRA_TEXT, "\n" + summary + "\n\n" + "https://play.google.com/store/apps/details?id=com.lordavan.letrasposadas" + "\n\n");
            startActivity(Intent.createChooser(share, shareVia));
        } catch (Exception e) {
        }
    }

}
