/*
 * Adapts a channel reply to a PendingKeyEvent by reducing either outcome to one boolean answer.
 */
package keyboard;

import callback.ResultCallback;

import java.util.Map;

/**
 * One responder's answer for a pending key event: a result map whose "handled" is true marks it
 * handled; an error does not.
 */
public final class ResponderCallback implements ResultCallback {
    public final PendingKeyEvent pending;

    public ResponderCallback(PendingKeyEvent pending) {
        this.pending = pending;
    }

    @Override
    public void success(Object result) {
        // A non-Map result, or a map whose "handled" is missing, false or a non-Boolean such as
        // the string "true", counts as not handled.
        pending.onResponderDone(result instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) result).get("handled")));
    }

    @Override
    public void error(String code, String message, Object details) {
        pending.onResponderDone(false);
    }
}
