/*
 * Focusable FrameLayout that routes keys and three accessibility actions into the engine.
 * dispatchKeyEvent offers each event to the keyboard manager first and falls back to normal
 * dispatch only when the manager returns false. performAccessibilityAction maps click, long click
 * and set-text to engine semantics actions and leaves every other action to FrameLayout.
 * MainActivity sets keyboardManager and semantics after construction, and both must be non-null
 * before events arrive.
 */
package keyboard;

import app.printer.PrinterPlugin;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import io.flutter.plugin.editing.TextInputPlugin;
import io.flutter.view.AccessibilityBridge;

/**
 * MainActivity's content view. Key events go through its keyboard manager first; click, long
 * click and set-text accessibility actions go to the engine through its semantics holder, for the
 * root node 0.
 */
public final class HostView extends FrameLayout implements KeyViewDelegate {
    public final TextInputPlugin textInputPlugin = new TextInputPlugin();
    public PrinterPlugin keyboardManager;
    public PrinterPlugin semantics;

    public HostView(Context context) {
        super(context);
        // Both flags are set so that the view can hold focus, and therefore receive key events, in
        // touch mode as well as with a hardware keyboard.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Short-circuit: when the manager returns true, the event is consumed and FrameLayout
        // never sees it.
        return keyboardManager.handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            semantics.dispatchSemantics(0, AccessibilityBridge.Action.TAP);
        } else if (action == AccessibilityNodeInfo.ACTION_LONG_CLICK) {
            semantics.dispatchSemantics(0, AccessibilityBridge.Action.LONG_PRESS);
        } else if (action == AccessibilityNodeInfo.ACTION_SET_TEXT) {
            // A Bundle without the text gives null, which String.valueOf sends as the string
            // "null"; a null Bundle throws NullPointerException here.
            CharSequence text = arguments.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE);
            semantics.dispatchSemanticsWithArgs(0, AccessibilityBridge.Action.SET_TEXT, String.valueOf(text));
        } else {
            // Unmapped actions keep FrameLayout's default handling and its return value.
            return super.performAccessibilityAction(action, arguments);
        }
        // The three mapped actions report true without checking any answer from the engine.
        return true;
    }
}
