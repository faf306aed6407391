/*
 * Robolectric tests of the song list and its menu. The class also holds helpers that the other
 * test classes use: startMain, idle, openSong and alertMessage. startMain waits for the list to
 * show, openSong turns a row tap into a started ItemActivity, and alertMessage reads the text of
 * the latest dialog.
 */
package com.lordavan.letrasposadas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavan.letrasposadas.adapters.ItemAdapter;
import com.lordavan.letrasposadas.data.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity as the launcher does and waits until its list is shown. */
    static ActivityController<MainActivity> startMain() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        // Up to 200 rounds run, each a 10 ms sleep plus 50 ms of looper time; the loop stops once
        // the list is visible and has a row. Sleeping lets work on other threads move on, and idle
        // runs what they posted. The loop never fails by itself: after 200 rounds it returns
        // anyway and leaves the check to the caller's assertions.
        for (int i = 0; i < 200 && (list.getVisibility() != View.VISIBLE || list.getChildCount() == 0); i++) {
            Thread.sleep(10);
            idle();
        }
        return controller;
    }

    static void idle() {
        // Moves the paused main looper's clock on by 50 ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Taps the row at the position and opens the screen that it asks for. */
    static ActivityController<ItemActivity> openSong(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so the
        // position must be a visible row.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The started intent is only recorded, so it is built into ItemActivity with its extras to
        // act as the opened screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ItemActivity.class, next).setup();
    }

    static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing. Its message is read from the standard
        // android.R.id.message view.
        assertTrue(dialog.isShowing());
        return ((TextView)dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void listShowsTheEightSongsInTitleOrder() throws Exception {
        MainActivity main = startMain().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        for (Item item : ((ItemAdapter)list.getAdapter()).getList()) titles.add(item.getTitle());

        List<String> sorted = new ArrayList<>(titles);
        // sort(null) uses String's natural, case-sensitive order, so the titles must already come
        // in that order.
        sorted.sort(null);
        assertEquals(8, titles.size());
        assertEquals(sorted, titles);
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        TextView firstRow = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lblItemTitle);
        assertEquals(titles.get(0), firstRow.getText().toString());
    }

    @Test
    public void tapOnARowOpensThatSong() throws Exception {
        ItemActivity item = openSong(startMain().get(), 1).get();

        // Row 1 is expected to hold song_08 once the list is sorted by title.
        assertEquals(item.getString(R.string.song_08_title), ((TextView)item.findViewById(R.id.lblTitle)).getText().toString());
        assertEquals(item.getString(R.string.song_08), ((TextView)item.findViewById(R.id.lblContent)).getText().toString());

        shadowOf(item).clickMenuItem(android.R.id.home);
        assertTrue(item.isFinishing());
    }

    @Test
    public void songScreenWithoutSelectionShowsTheError() {
        // Without an intent from the list, the song screen must show the error alert.
        ItemActivity item = Robolectric.buildActivity(ItemActivity.class).setup().get();

        assertEquals(item.getString(R.string.error), alertMessage());
    }

    @Test
    public void menuOpensInfoAndSharesTheStoreLink() throws Exception {
        MainActivity main = startMain().get();

        shadowOf(main).clickMenuItem(R.id.action_info);
        assertEquals(InfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.lordavan.letrasposadas"));
    }
}
