/*
 * A Robolectric test that starts HomeScreen against the server set up in ServerTest and runs the
 * main looper until the home feed holds more than one row. It then lays out the window at 720 by
 * 1280 pixels. It prints every visible non-empty text and the server's outbox, then draws the
 * window into a PNG file.
 */
package com.belbera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbera.activity.HomeScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): launches HomeScreen against the stand-in API server, waits for the
 * feed, prints the screen's texts and the server's OTP outbox, and saves a screenshot under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends ServerTest {

    @Test
    public void start() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        RecyclerView feed = home.findViewById(R.id.rv_home_feed);
        // A feed with a single row does not end the wait; if a second row never arrives, waitFor
        // fails after ten seconds.
        waitFor(() -> feed.getAdapter().getItemCount() > 1);
        View root = home.getWindow().getDecorView();
        // The window is measured and laid out by hand at exact sizes matching the bitmap, so draw
        // has real bounds. At xhdpi's factor of 2, 720 by 1280 pixels equals the configured 360dp
        // by 640dp.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("=== Screen texts");
        printTexts(root);
        System.out.println("=== OTP outbox");
        server.outbox().forEach(System.out::println);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== Screenshot: target/start-screen.png");
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree, so texts under a GONE or INVISIBLE
        // parent are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
