package io.flutter.view;

/**
 * Stand-in for the Flutter engine's accessibility bridge: only its semantics actions.
 */
public class AccessibilityBridge {
    /**
     * Flutter's real enum has many more actions, each with a bit value.
     */
    public enum Action {
        TAP,
        LONG_PRESS,
        SET_TEXT
    }
}
