package io.flutter.embedding.engine;

import io.flutter.view.AccessibilityBridge;

import java.util.ArrayList;

/**
 * Stand-in for the Flutter engine's JNI, which can't be had here: it keeps each semantics action
 * dispatched to it, as {node id, action, arguments}.
 */
public class FlutterJNI {
    public final ArrayList<Object[]> semanticsActions = new ArrayList<>();

    public void dispatchSemanticsAction(int nodeId, AccessibilityBridge.Action action) {
        dispatchSemanticsAction(nodeId, action, null);
    }

    public void dispatchSemanticsAction(int nodeId, AccessibilityBridge.Action action, Object args) {
        // Only records the action; Flutter's FlutterJNI passes it on to the native engine.
        semanticsActions.add(new Object[] {nodeId, action, args});
    }
}
