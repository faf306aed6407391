/*
 * Static helpers for toasts and dialogs, reads and writes in the default SharedPreferences, string
 * and number parsing, dp/pixel conversion, grid column counts, a network check and the sorted song
 * list. Most of them wrap their work in try/catch and return a fallback value instead of throwing.
 * The two density conversions have no such guard. Preference getters and setters pair by key on
 * the same default preferences file.
 */
package com.lordavan.letrasposadas.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lordavan.letrasposadas.R;
import com.lordavan.letrasposadas.data.Item;

import java.util.ArrayList;
import java.util.Collections;

public class Tools {
    // region 1. Variables and Constants
    public static final String STORAGE_ITEM_TEXT_SIZE = "storage-item-text-size";
    public static final int MAX_TEXT_SIZE = 30;
    public static final String STORAGE_ITEM_TEXT_COLOR = "storage-item-text-color";
    public static final String STORAGE_ITEM_CARD_COLOR = "storage-item-card-color";
    public static final int DEFAULT_COLOR_TEXT = Color.BLACK;
    public static final int DEFAULT_COLOR_BG = Color.WHITE;
    public static final String STORAGE_JSON_ITEM_SELECTED = "storage-json-item-selected";
    public static final int MAX_ADS_COUNT = 3;
    public static final String STORAGE_APP_ADS_COUNT = "storage-app-ads-count";
    public static final String STORAGE_USER_CONSENT_HAS_BEEN_GRANTED = "storage-user-consent-has-been-granted";
    public static final String PURCHASE_REMOVE_ADS = "vlnc_p_0001";
    // endregion

    // region 2. Public static methods

    // region 2.1 Messages
    public static void toast(Context context, String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }
    public static void toastError(Context context) {
        try {
            // Shows the error string resource as a short toast.
            Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }
    // endregion

    // region 2.2 Preferences
    public static void setStringPreference(Context context, String key, String value){
        // Every preference helper uses the app's default SharedPreferences, so a value written by
        // a setter is read back by the matching getter with the same key.
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            // commit writes to disk synchronously on the calling thread before returning.
            editor.commit();
        } catch (Exception e){

        }
    }
    public static String getStringPreference(Context context, String key, String defaultValue){
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // On any exception this returns an empty string, not defaultValue.
            return sharedPreferences.getString(key, defaultValue);
        } catch (Exception e){
            return "";
        }
    }
    public static void setIntPreference(Context context, String key, int value){
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e){

        }
    }
    public static int getIntPreference(Context context, String key, int defaultValue){
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPreferences.getInt(key, defaultValue);
        } catch (Exception e){
            return defaultValue;
        }
    }
    public static void setBooleanPreference(Context context, String key, boolean value){
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception e){

        }
    }
    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue){
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPreferences.getBoolean(key, defaultValue);
        } catch (Exception e){
            // On any exception this returns false, whatever defaultValue was.
            return false;
        }
    }
    // endregion

    // region 2.3 Messages
    public static void showAlertDialog(Context context, String message) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage(message);
            // The OK handler does nothing itself; AlertDialog dismisses the dialog when the button
            // is pressed.
            alertDialog.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        } catch (Exception e) {
            // If building or showing the dialog fails, the exception message is toasted instead.
            toast(context, e.getMessage());
        }
    }
    // endregion

    // region 2.4 Values
    public static String getValue(String value) {
        try {
            // Null becomes the empty string; any other value, including an empty one, comes back
            // unchanged.
            if (value == null || value.length() == 0)
                return "";

            return value;
        } catch (Exception e) {
            return "";
        }
    }
    public static String getDate() {
        try {
            // Gives local time as year-month-day followed by 24-hour hours, minutes and seconds;
            // on failure a fixed timestamp string is returned.
            return android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss",  new java.util.Date()).toString();
        } catch (Exception e) {
            return "2017-01-01 01:00:00";
        }
    }
    public static String getVersion(Context context) {
        try {
            // Returns the versionName of the app's own package, or a fixed fallback string if the
            // lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "1.0";
        }
    }
    public static float convertDpToPixel(Context context, float dp)
    {
        // Scales by densityDpi over DENSITY_DEFAULT (160). At 480 dpi the factor is 3, so 10 dp
        // gives 30 px.
        return dp * ((float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
    public static float convertPixelsToDp(float px, Context context){
        // The inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp.
        return px / ((float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
    public static int getColumns(Activity activity, Context context) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The screen width is converted to dp and split into 200 dp columns, rounding up. For
            // example, 1080 px at 480 dpi is 360 dp, and 360 / 200 = 1.8, so 2 columns. Any
            // failure yields 1.
            float dpWidth = convertPixelsToDp(metrics.widthPixels, context);
            int columnWidth = 200;
            return (int)Math.ceil(dpWidth / columnWidth);
        } catch (Exception e) {
            return 1;
        }
    }
    public static float getFloatValue(String value, float defaultValue) {
        try {
            if (value == null)
                return defaultValue;

            if (value.length() == 0)
                return defaultValue;

            // Float.valueOf parses the text, so "1.5" gives 1.5. Text it cannot parse throws, and
            // the default is returned, just as for null or empty input.
            return Float.valueOf(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }
    public static boolean activeNetwork(Context context ){
        boolean active = false;

        try {
            ConnectivityManager cm =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // True only when there is an active network reported as connected or connecting; a
            // missing service or any exception gives false.
            active = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e){
            active = false;
        }

        return  active;
    }
    // endregion

    // region 2.6 Data
    public static ArrayList<Item> getSongsItems(Context context) {
        try {
            ArrayList<Item> list = new ArrayList<>();

            // Each Item gets an id, a title string, a second string resource and a drawable.
            list.add(new Item(1, context.getString(R.string.song_01_title), context.getString(R.string.song_01), R.drawable.ic_song_01));
            list.add(new Item(2, context.getString(R.string.song_02_title), context.getString(R.string.song_02), R.drawable.ic_song_02));
            list.add(new Item(3, context.getString(R.string.song_03_title), context.getString(R.string.song_03), R.drawable.ic_song_03));
            list.add(new Item(4, context.getString(R.string.song_04_title), context.getString(R.string.song_04), R.drawable.ic_song_04));
            list.add(new Item(5, context.getString(R.string.song_05_title), context.getString(R.string.song_05), R.drawable.ic_song_05));
            list.add(new Item(6, context.getString(R.string.song_06_title), context.getString(R.string.song_06), R.drawable.ic_song_06));
            list.add(new Item(7, context.getString(R.string.song_07_title), context.getString(R.string.song_07), R.drawable.ic_song_07));
            list.add(new Item(8, context.getString(R.string.song_08_title), context.getString(R.string.song_08), R.drawable.ic_song_08));

            // Sorts by title with String.compareTo, which is case-sensitive and ordered by
            // character code, so after sorting the list order need not follow the ids.
            Collections.sort(list, (item1, item2) -> item1.getTitle().compareTo(item2.getTitle()));

            return list;
        } catch (Exception e) {
            // Any failure, such as a missing resource, returns an empty list rather than a partial
            // one.
            return new ArrayList<>();
        }
    }
    // endregion

    // endregion
}
