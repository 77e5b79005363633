package io.flutter.embedding.engine.dart;

import messaging.MessageHandler;
import messaging.Messenger;

import replies.ReplyCallback;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Stand-in for the Flutter engine's messenger: routes messages at once between the platform
 * handlers, which the app sets, and the Dart handlers, which whoever plays Dart (the start, the
 * tests) puts in dartHandlers. A message to a channel with no handler gets a null reply.
 */
public class DartMessenger implements Messenger {
    public final HashMap<String, MessageHandler> platformHandlers = new HashMap<>();
    public final HashMap<String, MessageHandler> dartHandlers = new HashMap<>();

    @Override
    public void send(String channel, ByteBuffer message, ReplyCallback reply) {
        // Delivers at once on the caller's thread, whereas Flutter's DartMessenger hands the
        // message to the engine and the reply arrives later.
        deliver(dartHandlers.get(channel), message, reply);
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    /**
     * What Dart sends to the platform.
     */
    public void sendToPlatform(String channel, ByteBuffer message, ReplyCallback reply) {
        deliver(platformHandlers.get(channel), message, reply);
    }

    private static void deliver(MessageHandler handler, ByteBuffer message, ReplyCallback reply) {
        ReplyCallback answer = reply != null ? reply : ignored -> { };
        if (handler == null) {
            answer.send(null);
        } else {
            handler.onMessage(message, answer);
        }
    }
}
