/*
 * Plays three roles at once, a method-call record, a message handler and a stream handler, and
 * mode tells which reading of payload and host applies. onMessage works only when host is a
 * PrinterPlugin, as the four-argument constructor builds it. startListening works only when host
 * is an Activity; with any other host the cast throws ClassCastException. The four-argument
 * constructor leaves payload null and wraps a new, empty sink reference, so each handler it builds
 * starts with no active stream.
 */
package support;

import app.printer.PrinterPlugin;

import messaging.ChannelHandler;
import messaging.MessageHandler;
import messaging.StreamSink;

import replies.ReplyCallback;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;

import com.example.mitienda_inventory.MainActivity;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Multi-purpose holder. Mode 13 is a method call: payload is the method name, host the arguments.
 * Mode 14 is the message handler that PrinterPlugin.setStreamHandler registers: host is the
 * stream's PrinterPlugin (owner = the stream handler, handle = the active sink, state = the
 * channel). Mode 15 is MainActivity's stream handler: host is the activity, payload the
 * EventReceiver registered while Dart listens.
 */
public final class MethodCall implements MessageHandler, ChannelHandler {
    public final int mode;
    public Object payload;
    public Object host;

    public MethodCall(int mode, Object payload, Object host) {
        this.mode = mode;
        this.payload = payload;
        this.host = host;
    }

    /**
     * The flag is not kept.
     */
    public MethodCall(PrinterPlugin channel, ChannelHandler streamHandler, int mode, boolean flag) {
        this.mode = mode;
        this.host = new PrinterPlugin(streamHandler, new AtomicReference<StreamSink>(), channel);
    }

    @Override
    public void onMessage(ByteBuffer message, ReplyCallback reply) {
        ((PrinterPlugin) host).onMessage(message, reply);
    }

    /**
     * Registers an EventReceiver for MainActivity.EVENT_ACTION that hands each broadcast to sink.
     */
    @Override
    public void startListening(StreamSink sink) {
        // The receiver is kept in payload, replacing any earlier reference. RECEIVER_NOT_EXPORTED
        // means only broadcasts from this app reach it.
        payload = new EventReceiver(sink);
        ((Activity) host).registerReceiver((EventReceiver) payload, new IntentFilter(MainActivity.EVENT_ACTION), Context.RECEIVER_NOT_EXPORTED);
    }
}
