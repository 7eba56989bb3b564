/*
 * Walks the app from its launcher through the splash, home and grade screens against a fresh API
 * server. It prints each screen's class name followed by its visible texts, so the flow can be
 * read on the console.
 */
package com.velrevex.iexuetang.xxmskt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

/**
 * The README's start command (not part of the test run): launches the app from its launcher
 * against the stub API server, lets the countdown run and prints each screen it reaches.
 */
public class AppStart extends ScreenTestBase {

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Only shown, non-empty TextViews are printed, and the walk recurses into every child of a
        // ViewGroup, so texts come out in layout order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void start() throws Exception {
        System.out.println("API server at " + server.address());
        Activity splash = launch();
        print(splash);
        // Six idle seconds let the splash countdown finish and start the home screen, whose intent
        // next() then returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Activity main = start(next(splash));
        print(main);
        Activity second = start(next(main));
        RecyclerView lessons = second.findViewById(R.id.rlvLessions);
        waitUntil(() -> lessons.getAdapter().getItemCount() > 0);
        // Lessons arrive from another thread, so the test first waits for the adapter to have
        // items; a short idle then lets the grid lay out its rows before they are printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        print(second);
    }
}
