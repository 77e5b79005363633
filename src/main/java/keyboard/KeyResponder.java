/*
 * An implementation must eventually answer through the callback, because PendingKeyEvent
 * redispatches only after every responder has answered.
 */
package keyboard;

import android.view.KeyEvent;

/**
 * Gets each key event that reaches the keyboard manager and tells the callback whether it was
 * handled.
 */
public interface KeyResponder {
    void handleEvent(KeyEvent event, ResponderCallback callback);
}
