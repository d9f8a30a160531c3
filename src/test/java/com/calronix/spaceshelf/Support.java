/*
 * Static helpers that run on the test thread. Anything that waits relies on idling Robolectric's
 * main looper, which runs posted main-thread work only when asked. Robolectric never launches
 * activities itself, so startShelf and follow build each screen by hand, from no intent or from
 * the intent the previous screen recorded. Both idle once after setup, so work posted during start
 * has run before a test looks at the screen.
 */
package com.calronix.spaceshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: starting screens as the app does, files in storage, popups. */
final class Support {
    private Support() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds, while background work goes on. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is 15 s of wall time, after which the test fails with "timed out". The
        // condition is checked before each sleep, so a condition that already holds returns at
        // once without idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep gives background threads time to progress, and idle then runs what they
            // posted back to the main thread; a round takes about 20 ms.
            Thread.sleep(20);
            idle();
        }
    }

    static MainActivity startShelf() {
        // Built with no intent, as the launcher starts it.
        MainActivity shelf = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return shelf;
    }

    /** Starts the screen that the activity asked for last, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent (nothing started) or an intent for another class fails here, with the
        // intent in the message.
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return screen;
    }

    static File writeFile(String relativePath, byte[] content) throws IOException {
        // The path is relative to the external storage directory; e.g. "books/a.txt" creates
        // books/ there first, and an existing file is overwritten.
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns null when no popup was ever shown or the latest one was dismissed, so
        // clickInPopup then throws a NullPointerException.
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    static void clickInPopup(int id) {
        popup().findViewById(id).performClick();
        idle();
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Sets a field of owner, or a static field when owner is a class. */
    static void setField(Object owner, String name, Object value) throws Exception {
        // For a Class owner the field is looked up on that class, and owner is passed to
        // Field.set, which ignores its target for a static field.
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
