/*
 * Activity that connects the Flutter side to native code in onCreate and then serves printer
 * calls. onCreate builds the HostView and registers itself as the printer channel's message
 * handler. It then sets up an event stream, a key channel whose responder forwards key events to
 * Dart, the layout tracker and the semantics holder, and finally runs a deferred task. A
 * configuration change pushes the screen size to the layout tracker again. Each printer message is
 * decoded, matched to a mode and turned into a PrinterTask for the loader's executor; the reply is
 * left to the task's ResultCallback.
 */
package com.example.mitienda_inventory;

import app.printer.PrinterPlugin;
import app.printer2.DeferredTask;
import app.printer2.DpiHolder;
import app.printer2.PrinterSettings;
import app.printer2.PrinterTask;

import binding.PluginBinding;

import callback.ResultCallback;

import keyboard.HostView;
import keyboard.KeyResponder;
import keyboard.ResponderCallback;

import layout.BiConsumerListener;

import loader.EngineConfig;

import messaging.DefaultCallCodec;
import messaging.MessageHandler;

import replies.ReplyCallback;

import support.MethodCall;

import windowinfo.Layout;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import io.flutter.embedding.android.FlutterActivity;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The start: joins the printer channel, the event channel, the keyboard, the window-layout
 * tracker, semantics and the deferred profile install to the engine's messenger and its view.
 */
public class MainActivity extends FlutterActivity implements MessageHandler {
    /**
     * These strings are the routing keys given to setMessageHandler and PrinterPlugin, so renaming
     * one breaks the link with the peer that uses the same name.
     */
    public static final String PRINTER_CHANNEL = "mitienda_inventory/printer";
    public static final String EVENT_CHANNEL = "mitienda_inventory/events";
    public static final String KEY_CHANNEL = "flutter/keyevent";
    public static final String EVENT_ACTION = "com.example.mitienda_inventory.EVENT";

    /**
     * The printer channel's methods; the index of each is its PrinterTask mode. Their arguments:
     * address, port (9100 when null), and filePath, data or settings.
     */
    public static final List<String> PRINTER_METHODS = Arrays.asList("printZplFile", "printZplText", "printPdfFile", "setPrinterSettings");

    /**
     * Kept so that onCreate can attach the keyboard manager and the semantics holder to the view
     * after creating it.
     */
    public HostView view;
    /**
     * The key responder sends every event through this field, so it is assigned before the
     * keyboard manager that can call the responder exists.
     */
    public PrinterPlugin keyChannel;
    public PluginBinding pluginBinding;
    /**
     * Receives the display size from updateLayout; it is created in onCreate before the first
     * updateLayout call, which onConfigurationChanged also relies on.
     */
    public PrinterPlugin layoutTracker;

    /**
     * The window layout last reported to this activity's listener.
     */
    public Layout windowLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view must exist before the keyboard manager and the semantics holder are assigned to
        // its fields, or those assignments throw NullPointerException.
        super.onCreate(savedInstanceState);
        view = new HostView(this);
        setContentView(view);
        // Android delivers key events to the focused view, so this is what routes keys into
        // dispatchKeyEvent.
        view.requestFocus();

        // Registers this activity, so every message on the printer channel arrives in onMessage
        // below.
        messenger.setMessageHandler(PRINTER_CHANNEL, this);
        // The event channel's plugin is not kept in a field; its stream handler is a MethodCall
        // that holds this activity.
        new PrinterPlugin(messenger, EVENT_CHANNEL, 0).setStreamHandler(new MethodCall(15, null, this));

        keyChannel = new PrinterPlugin(messenger, KEY_CHANNEL, 0);
        // Turns each key event into a call carrying the key code, the Unicode code point and the
        // meta state. It hands the ResponderCallback to sendCommand so that Dart's answer settles
        // the pending event.
        KeyResponder responder = new KeyResponder() {
            @Override
            public void handleEvent(KeyEvent event, ResponderCallback callback) {
                HashMap<String, Object> arguments = new HashMap<>();
                arguments.put("keyCode", event.getKeyCode());
                arguments.put("codePoint", event.getUnicodeChar());
                arguments.put("metaState", event.getMetaState());
                // Only ACTION_DOWN maps to "keydown"; ACTION_UP and ACTION_MULTIPLE both become
                // "keyup".
                keyChannel.sendCommand(event.getAction() == KeyEvent.ACTION_DOWN ? "keydown" : "keyup", arguments, callback);
            }
        };
        // The responder array has length one, and PendingKeyEvent counts answers by the length of
        // the manager's KeyResponder array, so one answer settles each event.
        view.keyboardManager = new PrinterPlugin(new HashSet<KeyEvent>(), new KeyResponder[] {responder}, view);

        pluginBinding = new PluginBinding();
        layoutTracker = new PrinterPlugin(pluginBinding);
        layoutTracker.registerActivity(this);
        // The listener's consumer stores each layout it receives into windowLayout.
        pluginBinding.layoutHolder.listeners.add(new BiConsumerListener(this, layout -> windowLayout = layout));
        // Pushes the initial screen size; later changes arrive through onConfigurationChanged.
        updateLayout();

        // Casts the singleton's owner to EngineConfig to reach its FlutterJNI, which throws
        // ClassCastException if the owner is of another type.
        view.semantics = new PrinterPlugin(null, ((EngineConfig) PrinterPlugin.getInstance().owner).flutterJni, null);

        // run() is called directly, so the task runs synchronously on the main thread inside
        // onCreate.
        new DeferredTask(1, null, this).run();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the display metrics again, so a rotation or resize reaches the layout tracker.
        updateLayout();
    }

    private void updateLayout() {
        // Reports the whole display as a rectangle from the origin and ignores insets and window
        // position; for example, a 1080x2400 display gives Rect(0, 0, 1080, 2400).
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        layoutTracker.updateLayout(this, new Layout(new Rect(0, 0, metrics.widthPixels, metrics.heightPixels)));
    }

    /**
     * A printer channel call: its PrinterTask runs on the loader's worker pool, and the report
     * comes back as the call's reply on the main looper. An unknown method gets the empty reply.
     */
    @Override
    public void onMessage(ByteBuffer message, final ReplyCallback reply) {
        // The codec throws IllegalArgumentException on text that is not a JSON object with a
        // "method" key, so a malformed message never reaches the mode lookup.
        MethodCall call = DefaultCallCodec.INSTANCE.decodeCall(message);
        // Example: "printZplFile" gives 0, "printZplText" 1, "printPdfFile" 2 and
        // "setPrinterSettings" 3; any other name, including null, gives -1.
        int mode = PRINTER_METHODS.indexOf(call.payload);
        if (mode < 0) {
            reply.send(null);
            return;
        }
        // Unchecked cast: the decoded args must be a JSON object, which decodes to a HashMap; if
        // args is absent, arguments is null and the get calls below throw NullPointerException.
        Map<String, Object> arguments = (Map<String, Object>) call.host;
        // Wraps the reply, so the task's outcome goes back as a one-element success array or a
        // three-element error array.
        ResultCallback result = new ResultCallback() {
            @Override
            public void success(Object value) {
                reply.send(DefaultCallCodec.INSTANCE.encodeSuccess(value));
            }

            @Override
            public void error(String code, String errorMessage, Object details) {
                reply.send(DefaultCallCodec.INSTANCE.encodeError(code, errorMessage, details));
            }
        };
        // Each call gets its own plugin, main-looper Handler and DpiHolder of kind 0, so calls
        // share no job state.
        PrinterPlugin plugin = new PrinterPlugin(result, new Handler(Looper.getMainLooper()), new DpiHolder(0));
        String address = (String) arguments.get("address");
        // A missing port stays null; a port sent as a non-integer makes this cast throw
        // ClassCastException.
        Integer port = (Integer) arguments.get("port");
        // Mode 3 builds a settings task from the "settings" map. Modes 0 to 2 pass one string,
        // "data" for mode 1 and "filePath" for 0 and 2, together with the mode itself. The two
        // constructors take address and port in opposite order.
        PrinterTask task = mode == 3
                ? new PrinterTask(plugin, new PrinterSettings((Map<String, Object>) arguments.get("settings")), port, address)
                : new PrinterTask(plugin, (String) arguments.get(mode == 1 ? "data" : "filePath"), address, port, mode);
        ((ExecutorService) PrinterPlugin.getInstance().state).execute(task);
    }
}
