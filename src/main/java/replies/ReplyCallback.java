/*
 * Callback through which an encoded reply travels back to whoever sent the message.
 */
package replies;

import java.nio.ByteBuffer;

/**
 * Receives an encoded reply; null when the other side has no handler or no answer.
 */
public interface ReplyCallback {
    void send(ByteBuffer reply);
}
