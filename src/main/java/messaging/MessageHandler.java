/*
 * MainActivity implements this for the printer channel and answers an unknown method at once with
 * a null reply.
 */
package messaging;

import replies.ReplyCallback;

import java.nio.ByteBuffer;

/**
 * Handles the encoded messages that arrive on one channel and answers each through its reply.
 */
public interface MessageHandler {
    void onMessage(ByteBuffer message, ReplyCallback reply);
}
