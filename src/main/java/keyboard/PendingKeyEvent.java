/*
 * Counts down responder answers for one key event. The count is taken from the manager's responder
 * array at construction, and a single handled answer prevents the redispatch.
 */
package keyboard;

import app.printer.PrinterPlugin;

import android.view.KeyEvent;

/**
 * A key event waiting for the keyboard manager's responders; when all have answered and none
 * handled it, the manager redispatches it.
 */
public final class PendingKeyEvent {
    public final PrinterPlugin manager;
    public final KeyEvent event;
    public int unanswered;
    public boolean handled;

    public PendingKeyEvent(PrinterPlugin manager, KeyEvent event) {
        this.manager = manager;
        this.event = event;
        this.unanswered = ((KeyResponder[]) manager.handle).length;
    }

    /**
     * Example with two responders: answers (false, true) end with unanswered 0 and handled true,
     * so there is no redispatch, while (false, false) redispatches once. Extra answers push
     * unanswered below zero and never redispatch.
     */
    public void onResponderDone(boolean handledByResponder) {
        unanswered--;
        handled |= handledByResponder;
        if (unanswered == 0 && !handled) {
            manager.redispatchKeyEvent(event);
        }
    }
}
