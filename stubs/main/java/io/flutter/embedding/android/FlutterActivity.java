package io.flutter.embedding.android;

import android.app.Activity;

import io.flutter.embedding.engine.dart.DartMessenger;

/**
 * Stand-in for the Flutter engine's activity, which can't be had here: a plain Activity holding
 * the engine's messenger.
 */
public class FlutterActivity extends Activity {
    /**
     * Flutter's FlutterActivity creates an engine in onCreate; this stub starts nothing.
     */
    public final DartMessenger messenger = new DartMessenger();
}
