/*
 * Routing in both directions by channel name. send pushes bytes to a channel with an optional
 * reply callback, which StreamSink leaves null. setMessageHandler registers the receiver for bytes
 * arriving on a channel.
 */
package messaging;

import replies.ReplyCallback;

import java.nio.ByteBuffer;

/**
 * The engine's messenger: sends encoded messages to Dart by channel name, and holds the handlers
 * of the messages that Dart sends to each channel.
 */
public interface Messenger {
    void send(String channel, ByteBuffer message, ReplyCallback reply);

    /**
     * A null handler removes the channel's handler.
     */
    void setMessageHandler(String channel, MessageHandler handler);
}
