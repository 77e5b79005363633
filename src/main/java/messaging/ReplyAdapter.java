/*
 * Bridges a raw reply to a ResultCallback, handling null itself and otherwise delegating to the
 * channel's codec.
 */
package messaging;

import app.printer.PrinterPlugin;

import callback.ResultCallback;

import replies.ReplyCallback;

import java.nio.ByteBuffer;

/**
 * Holder: mode 1 decodes Dart's reply to a call that PrinterPlugin.sendCommand sent on channel
 * with channel's codec, and hands the result or error to listener. A null reply, from a channel
 * with no Dart handler, is the error NOT_IMPLEMENTED.
 */
public final class ReplyAdapter implements ReplyCallback {
    public final int mode;
    /**
     * channel.state must hold a CallCodec; the cast runs on every non-null reply and throws
     * ClassCastException otherwise.
     */
    public final PrinterPlugin channel;
    public final ResultCallback listener;

    public ReplyAdapter(int mode, PrinterPlugin channel, ResultCallback listener) {
        this.mode = mode;
        this.channel = channel;
        this.listener = listener;
    }

    @Override
    public void send(ByteBuffer reply) {
        // Checked before decoding; the resulting error carries a null message and null details.
        if (reply == null) {
            listener.error("NOT_IMPLEMENTED", null, null);
        } else {
            ((CallCodec) channel.state).decodeEnvelope(reply, listener);
        }
    }
}
