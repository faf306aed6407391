/*
 * The class to start comes from the package's launch intent, so it follows whichever activity the
 * manifest marks as launcher. The test waits for the list and its images and collects the row
 * titles in adapter order. It then draws the whole window twice into one bitmap. NATIVE graphics
 * mode gives real pixels, and the qualifiers fix the screen at 400 by 1000 dp.
 */
package com.lordavan.letrasposadas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher does: `mvn -q test -Dtest=StartApp`. Prints the titles that the
 * song list shows and writes the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Lets the list load, then Glide's images arrive
        for (int i = 0; i < 100 && (list.getVisibility() != View.VISIBLE || list.getChildCount() < 8 || i < 40); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        String[] titles = new String[list.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            View row = list.getChildAt(i);
            // Child order need not match list order, so each title is stored at its adapter
            // position. This assumes every position is below the child count.
            titles[list.getChildAdapterPosition(row)] = ((TextView)row.findViewById(R.id.lblItemTitle)).getText().toString();
        }
        System.out.println("Songs shown: " + String.join(", ", titles));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Glide's cross-fades start on the first draw and end on one after their time
        screen.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }
}
