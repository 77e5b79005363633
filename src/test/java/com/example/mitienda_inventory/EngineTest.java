/*
 * Boots MainActivity with Robolectric and inspects what it wires up. This covers the layout
 * tracker and its listeners, the accessibility path into FlutterJNI, the shared PrinterPlugin
 * instance that holds the engine config and its executor, and the profile install timed on the
 * main looper. The tests read public fields directly instead of going through channels.
 */
package com.example.mitienda_inventory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.printer.PrinterPlugin;

import layout.BiConsumerListener;

import loader.EngineConfig;

import windowinfo.Layout;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.accessibility.AccessibilityNodeInfo;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.view.AccessibilityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Window layout, semantics, the engine loader and the deferred profile install, as
 * MainActivity starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    @Test
    public void layoutChangesReachTheActivityListenersOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        List<Layout> seen = new ArrayList<>();
        List<Layout> otherSeen = new ArrayList<>();
        // Two listeners, one bound to this activity and one to an unrelated Activity, show that an
        // update reaches only the listeners of the activity being updated.
        activity.pluginBinding.layoutHolder.listeners.add(new BiConsumerListener(activity, seen::add));
        activity.pluginBinding.layoutHolder.listeners.add(new BiConsumerListener(new Activity(), otherSeen::add));
        Layout atStart = activity.windowLayout;

        // Re-sending a layout with equal bounds must not notify anyone, since Layout equality goes
        // by bounds. So seen should end up holding only the rotated layout.
        activity.layoutTracker.updateLayout(activity, new Layout(new Rect(atStart.bounds)));
        // The land qualifier plus configurationChange changes the window bounds, so the layout
        // afterwards differs from atStart.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        activity.layoutTracker.updateLayout(activity, activity.windowLayout);

        // configurationChange keeps the same activity instance here, so the listeners added above
        // are still attached.
        assertSame(activity, controller.get());
        assertNotEquals(atStart, activity.windowLayout);
        assertEquals(List.of(activity.windowLayout), seen);
        assertTrue(otherSeen.isEmpty());
        // A null activity or a null layout is rejected with NullPointerException rather than
        // ignored.
        assertThrows(NullPointerException.class, () -> activity.layoutTracker.updateLayout(null, atStart));
        assertThrows(NullPointerException.class, () -> activity.layoutTracker.updateLayout(activity, null));
    }

    @Test
    public void accessibilityActionsReachTheEngine() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The engine is reached through the shared PrinterPlugin's owner, an EngineConfig.
        // Clearing its list first makes indices 0 and 1 belong to this test.
        FlutterJNI engine = ((EngineConfig) PrinterPlugin.getInstance().owner).flutterJni;
        engine.semanticsActions.clear();
        Bundle text = new Bundle();
        text.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, "12 units");

        assertTrue(activity.view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null));
        assertTrue(activity.view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SET_TEXT, text));

        // A click becomes TAP with no arguments and set-text becomes SET_TEXT carrying the
        // CharSequence, both on node 0.
        assertArrayEquals(new Object[] {0, AccessibilityBridge.Action.TAP, null}, engine.semanticsActions.get(0));
        assertArrayEquals(new Object[] {0, AccessibilityBridge.Action.SET_TEXT, "12 units"}, engine.semanticsActions.get(1));
    }

    @Test
    public void loaderIsSharedWithNamedWorkersAndLibraryFile() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrinterPlugin loader = PrinterPlugin.getInstance();
        EngineConfig config = (EngineConfig) loader.owner;

        assertSame(loader, PrinterPlugin.getInstance());
        // The loader's state and the config's executor are the same object, so work submitted here
        // runs on threads named flutter-worker-N.
        assertSame(config.executor, loader.state);
        String worker = ((ExecutorService) loader.state).submit(() -> Thread.currentThread().getName()).get();
        assertTrue(worker, worker.startsWith("flutter-worker-"));
        // The library path is libflutter.so inside the app's private lib directory, as given by
        // getDir with mode 0.
        assertEquals(new File(activity.getDir("lib", 0), "libflutter.so"), loader.getLibraryFile(activity));
    }

    @Test
    public void profileInstallRunsFiveToSixSecondsAfterStart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File record = new File(activity.getFilesDir(), "profile-installed");

        // After 4990 ms of idling the record is still absent. Another 1010 ms, 6000 ms in all,
        // writes it, so the install runs between 4.99 and 6 seconds after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4990));
        assertFalse(record.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1010));
        assertTrue(record.exists());
    }
}
