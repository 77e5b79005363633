/*
 * Drives network printing, event-channel and method-channel messaging, key-event routing and
 * per-activity layout tracking from one class whose three untyped slots each method casts to the
 * types it needs, so a method expects an instance built with matching slot contents. For printing,
 * print opens a connection, checks readiness, caches the head resolution through fetchDpi, streams
 * the input bytes and posts a PrinterStatusReport through a ReportTask to the Handler in handle.
 * Failures go to handleConnectionTimeout or handleUnknownException, which post reports the same
 * way. For keys, handleKeyEvent fans events out to responders or to redispatchKeyEvent, which
 * records re-sent events in the owner set so handleKeyEvent lets them pass on the second trip.
 */
package app.printer;

import app.printer2.PrinterStatus;
import app.printer2.PrinterStatusReport;
import app.printer2.DeferredTask;
import app.printer2.ReportTask;
import app.printer2.DpiHolder;

import binding.PluginBinding;

import callback.ResultCallback;

import checks.NullChecks;

import keyboard.HostView;
import keyboard.KeyResponder;
import keyboard.KeyViewDelegate;
import keyboard.PendingKeyEvent;
import keyboard.ResponderCallback;

import layout.BiConsumerListener;
import layout.LayoutHolder;

import loader.EngineConfig;

import messaging.CallCodec;
import messaging.ChannelHandler;
import messaging.DefaultCallCodec;
import messaging.MessageHandler;
import messaging.Messenger;
import messaging.ReplyAdapter;
import messaging.StreamSink;

import printer.commands.PrinterCommands;
import printer.connection.PrinterConnection;
import printer.connection.PrinterConnector;
import printer.connection.PrinterException;
import printer.control.PrinterCommandSelector;
import printer.control.PrinterState;

import replies.ReplyCallback;

import support.EventReceiver;
import support.ExecutorHolder;
import support.MethodCall;

import threading.NamedThreadFactory;

import windowinfo.Layout;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.example.mitienda_inventory.MainActivity;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.editing.InputConnectionAdaptor;
import io.flutter.plugin.editing.TextInputPlugin;
import io.flutter.view.AccessibilityBridge;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Multi-purpose holder: the meaning of the three untyped slots depends on
 * which constructor (or factory) created the instance.
 */
public final class PrinterPlugin implements MessageHandler {
    /**
     * Filled lazily by getInstance and returned unchanged on every later call.
     */
    public static PrinterPlugin instance;

    public Object owner;
    public Object handle;
    public Object state;

    public PrinterPlugin(Object owner, Object handle, Object state) {
        this.owner = owner;
        this.handle = handle;
        this.state = state;
    }

    /**
     * Layout-tracking form: a lock in handle guards the activity-to-layout map in state, and the
     * binding in owner supplies the listeners that updateLayout notifies. The map holds activities
     * as weak keys, so an entry goes away once its activity is garbage collected.
     */
    public PrinterPlugin(PluginBinding pluginBinding) {
        this.owner = pluginBinding;
        this.handle = new ReentrantLock();
        this.state = new WeakHashMap<>();
    }

    /**
     * Method-channel form holding messenger, channel name and the shared codec; both branches
     * store the same three values, so kind does not change the result. sendCommand and
     * setStreamHandler read the slots in this layout.
     */
    public PrinterPlugin(Messenger binaryMessenger, String name, int kind) {
        switch (kind) {
            case 8:
                this.owner = binaryMessenger;
                this.handle = name;
                this.state = DefaultCallCodec.INSTANCE;
                return;
            default:
                {
                    DefaultCallCodec codec = DefaultCallCodec.INSTANCE;
                    this.owner = binaryMessenger;
                    this.handle = name;
                    this.state = codec;
                    return;
                }
        }
    }

    /**
     * Kind 5 fills only owner with a concurrent queue and leaves handle and state null; any other
     * kind puts an empty HashSet in owner and two ExecutorHolder objects in handle and state.
     */
    public PrinterPlugin(int kind) {
        switch (kind) {
            case 5:
                this.owner = new ConcurrentLinkedQueue<>();
                return;
            default:
                {
                    ExecutorHolder first = new ExecutorHolder(2);
                    ExecutorHolder second = new ExecutorHolder(1);
                    this.owner = new HashSet<>();
                    this.handle = first;
                    this.state = second;
                    return;
                }
        }
    }

    public PrinterPlugin() {}

    /**
     * Builds two codes from the selector's status. They start at 3 and 9 and stay there when cmd
     * is null or getStatus throws. In the second code each later check overwrites an earlier one,
     * so a cover-open printer that is also out of paper yields 7, not 1. In the first code ready
     * wins over paperNearEnd and gives 2.
     */
    public static PrinterStatus getPrinterStatus(PrinterCommandSelector cmd) {
        int printerState = 3;

        int printerState2 = 9;

        if (cmd != null) {
            try {
                PrinterState status = cmd.getStatus();
                printerState = status.paperNearEnd ? 1 : 3;

                if (status.ready) {
                    printerState = 2;
                }

                if (status.coverOpen) {
                    printerState2 = 1;
                }

                if (status.offline) {
                    printerState2 = 2;
                }

                if (status.cutterError) {
                    printerState2 = 3;
                }

                if (status.mechanicalError) {
                    printerState2 = 4;
                }

                if (status.online) {
                    printerState2 = 5;
                }

                if (status.overheated) {
                    printerState2 = 6;
                }

                if (status.paperOut) {
                    printerState2 = 7;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new PrinterStatus(printerState, printerState2);
    }

    /**
     * Builds the engine configuration with a new JNI bridge and a cached thread pool. The same
     * pool goes both into the configuration and into state, so both share its threads.
     */
    public static PrinterPlugin getInstance() {
        if (instance == null) {
            ExecutorHolder holder = new ExecutorHolder(4);
            NamedThreadFactory threadFactory = new NamedThreadFactory();
            threadFactory.count = 0;
            ExecutorService newCachedThreadPool = Executors.newCachedThreadPool(threadFactory);
            FlutterJNI flutterJni = new FlutterJNI();
            EngineConfig builder = new EngineConfig();
            builder.initialized = false;
            builder.flutterJni = flutterJni;
            builder.executor = newCachedThreadPool;
            PrinterPlugin plugin = new PrinterPlugin();
            plugin.owner = builder;
            plugin.handle = holder;
            plugin.state = newCachedThreadPool;
            instance = plugin;
        }
        return instance;
    }

    public static void logFormat(String message, Object... args) {
        String.format(Locale.US, message, args);
    }

    /**
     * Returns an unopened connection with a timeout of 5000; callers must call open before
     * writing.
     */
    public static PrinterConnection createConnection(String host, int port) {
        PrinterConnector printerConnector = new PrinterConnector();
        printerConnector.host = host;
        printerConnector.port = port;
        PrinterConnection printerConnection = new PrinterConnection();
        printerConnection.isOpen = false;
        printerConnection.connector = printerConnector;
        printerConnection.timeoutMillis = 5000;
        return printerConnection;
    }

    /**
     * Stores the activity with a null layout under the lock, so the first updateLayout for it
     * compares against null and is not skipped as unchanged.
     */
    public void registerActivity(Activity activity) {
        ReentrantLock lock = (ReentrantLock) this.handle;
        lock.lock();
        try {
            WeakHashMap weakHashMap = (WeakHashMap) this.state;
            weakHashMap.put(activity, null);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Forwards to the JNI bridge expected in handle; the overload below also passes the action's
     * arguments.
     */
    public void dispatchSemantics(int i, AccessibilityBridge.Action semanticsAction) {
        ((FlutterJNI) handle).dispatchSemanticsAction(i, semanticsAction);
    }

    public void dispatchSemanticsWithArgs(int i, AccessibilityBridge.Action semanticsAction, Serializable args) {
        ((FlutterJNI) handle).dispatchSemanticsAction(i, semanticsAction, args);
    }

    public void print(InputStream inputStream, String host, Integer port, boolean isZpl) {
        PrinterCommandSelector cmd = null;

        try {
            // A null port falls back to 9100.
            int portNumber = (port != null ? port.intValue() : 9100);
            PrinterConnection connection = PrinterPlugin.createConnection(host, portNumber);
            connection.open();

            // The connection is closed on every path once it has been opened.
            try {
                cmd = PrinterCommands.createCommandSelector(connection);

                // A failed status query counts as not ready, so the not-ready report is posted
                // instead of aborting the print.
                boolean ready;
                try {
                    ready = cmd.getStatus().ready;
                } catch (Exception e) {
                    e.printStackTrace();
                    ready = false;
                }

                Handler handler = (Handler) this.handle;
                if (ready) {
                    // The resolution is cached before printing so later calls skip the query.
                    fetchDpi(connection);
                    // For ZPL the printer's language setting is written only when it differs,
                    // which avoids a needless settings write on each print.
                    if (isZpl) {
                        if (!connection.isOpen) {
                            connection.open();
                        }
                        if (!PrinterCommands.getSetting(connection, "device.languages").equals("hybrid_xml_zpl")) {
                            PrinterCommands.setSetting("device.languages", "hybrid_xml_zpl", connection);
                        }
                    } else {
                        if (!connection.isOpen) {
                            connection.open();
                        }
                        // When enabling the PDF feature reports true, a notice is posted and the
                        // method returns without sending any data; the finally block still closes
                        // the connection.
                        if (PrinterCommands.enableFeature(connection, "pdf")) {
                            DeferredTask runnable = new DeferredTask(0, this, "Printer was rebooted to be able to use PDF Direct feature.");
                            handler.post(runnable);
                            return;
                        }
                    }

                    // A PrinterException thrown here or from a failed read is caught below and
                    // reported as a connection timeout, not as an unknown error.
                    if (!connection.isOpen) {
                        throw new PrinterException("Connection is not open.");
                    }
                    try {
                        // Copies in 4096-byte chunks; a read returning 0 or -1 ends the loop, so a
                        // stream that momentarily returns 0 also stops the copy.
                        byte[] bArr = new byte[4096];
                        while (true) {
                            int read = inputStream.read(bArr);
                            if (read <= 0) {
                                break;
                            }
                            connection.write(bArr, read);
                        }
                    } catch (IOException e2) {
                        throw new PrinterException(e2.getMessage());
                    }
                    // The status is read again after the data is sent, so the success report shows
                    // the printer state after the job.
                    PrinterStatus printerStatus = getPrinterStatus(cmd);
                    PrinterStatusReport printerStatusReport = new PrinterStatusReport(1, printerStatus, null, "Successful print");
                    ReportTask runnable2 = new ReportTask(this, printerStatusReport, 2);
                    handler.post(runnable2);
                } else {
                    PrinterStatus printerStatus2 = PrinterPlugin.getPrinterStatus(cmd);
                    PrinterStatusReport printerStatusReport2 = new PrinterStatusReport(3, printerStatus2, null, "Printer is not ready");
                    ReportTask runnable3 = new ReportTask(this, printerStatusReport2, 3);
                    handler.post(runnable3);
                }
            } finally {
                connection.close();
            }
        } catch (PrinterException e3) {
            handleConnectionTimeout(e3);
        } catch (Exception e4) {
            handleUnknownException(e4, cmd);
        }
    }

    /**
     * Resolves the engine library path inside the app-private "lib" directory, which getDir
     * creates if missing; on Android mapLibraryName turns "flutter" into "libflutter.so". The cast
     * fails fast if handle holds another type.
     */
    public File getLibraryFile(Context context) {
        ExecutorHolder holder = (ExecutorHolder) this.handle;
        holder.getClass();
        return new File(context.getDir("lib", Context.MODE_PRIVATE), System.mapLibraryName("flutter"));
    }

    /**
     * Event-channel handler: state holds the channel object whose own state is the codec and whose
     * handle is the channel name, handle holds the current sink, and owner holds the call whose
     * host and payload hold the registered receiver. Only "listen" and "cancel" get a real reply;
     * any other method gets a null reply.
     */
    @Override
    public void onMessage(ByteBuffer byteBuffer, ReplyCallback replyCallback) {
        final PrinterPlugin plugin = ((PrinterPlugin) this.state);
        final DefaultCallCodec codec = (DefaultCallCodec) plugin.state;
        // The decoded call's payload is read as the method name; a non-string payload makes the
        // cast throw.
        final String method = (String) codec.decodeCall(byteBuffer).payload;

        final boolean isListen = method.equals("listen");
        final AtomicReference<StreamSink> value = (AtomicReference<StreamSink>) this.handle;
        final String name = (String) plugin.handle;
        final MethodCall methodCall = (MethodCall) this.owner;
        if (isListen) {
            final StreamSink streamSink = new StreamSink(this);
            // A second listen replaces the active sink; the previous receiver is unregistered
            // first, and a failure there is only logged so the new stream can still open.
            if (value.getAndSet(streamSink) != null) {
                try {
                    ((MainActivity) methodCall.host).unregisterReceiver((EventReceiver) methodCall.payload);
                    methodCall.payload = null;
                } catch (RuntimeException ex) {
                    Log.e("EventChannel#" + name, "Failed to close existing event stream", ex);
                }
            }
            try {
                methodCall.startListening(streamSink);
                replyCallback.send(codec.encodeSuccess(null));
            } catch (RuntimeException ex2) {
                // Clearing the reference keeps a later cancel from seeing a stream that never
                // started.
                value.set(null);
                Log.e("EventChannel#" + name, "Failed to open event stream", ex2);
                replyCallback.send(codec.encodeError("error", ex2.getMessage(), null));
            }
        } else if (method.equals("cancel")) {
            // getAndSet both checks and clears the sink, so two cancels in a row give success then
            // an error.
            if (value.getAndSet(null) != null) {
                try {
                    ((MainActivity) methodCall.host).unregisterReceiver((EventReceiver) methodCall.payload);
                    methodCall.payload = null;
                    replyCallback.send(codec.encodeSuccess(null));
                } catch (RuntimeException ex3) {
                    Log.e("EventChannel#" + name, "Failed to close event stream", ex3);
                    replyCallback.send(codec.encodeError("error", ex3.getMessage(), null));
                }
            } else {
                replyCallback.send(codec.encodeError("error", "No active stream to cancel", null));
            }
        } else {
            replyCallback.send(null);
        }
    }

    /**
     * Returns false for an event this class re-sent itself, letting the platform handle it
     * normally. Otherwise every responder gets the event with a ResponderCallback wrapping one
     * shared PendingKeyEvent, and true is returned at once because the outcome arrives later. With
     * no responders the event goes straight to redispatchKeyEvent.
     */
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        final HashSet<KeyEvent> set = (HashSet) this.owner;
        if (set.remove(keyEvent)) {
            return false;
        }
        final KeyResponder[] array = (KeyResponder[]) this.handle;
        if (array.length > 0) {
            final PendingKeyEvent pendingKeyEvent = new PendingKeyEvent(this, keyEvent);
            final int length = array.length;
            int i = 0;
            while (i < length) {
                array[i].handleEvent(keyEvent, new ResponderCallback(pendingKeyEvent));
                ++i;
            }
        } else {
            this.redispatchKeyEvent(keyEvent);
        }
        return true;
    }

    /**
     * Queries the head resolution at most until one query succeeds; once dpi is set later calls do
     * nothing. A failed query or an unparsable value leaves dpi null, which falls back to 203.0,
     * and that default then sticks, so the printer is not asked again.
     */
    public void fetchDpi(PrinterConnection printerConnection) {
        DpiHolder dpiHolder = (DpiHolder) this.state;
        if (dpiHolder.dpi == null) {
            try {
                if (!printerConnection.isOpen) {
                    printerConnection.open();
                }
                dpiHolder.dpi = Double.parseDouble(PrinterCommands.getSetting(printerConnection, "head.resolution.in_dpi"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (dpiHolder.dpi == null) {
            dpiHolder.dpi = 203.0d;
        }
    }

    /**
     * Encodes the call with the codec in state and sends it on the channel named in handle.
     * Without a listener the reply adapter stays null, so the reply is not delivered to any
     * callback.
     */
    public void sendCommand(String method, Object arguments, ResultCallback resultListener) {
        MethodCall methodCall = new MethodCall(13, method, arguments);
        ReplyAdapter replyAdapter = null;
        ByteBuffer message = ((CallCodec) this.state).encodeCall(methodCall);
        if (resultListener != null) {
            replyAdapter = new ReplyAdapter(1, this, resultListener);
        }
        ((Messenger) this.owner).send((String) this.handle, message, replyAdapter);
    }

    /**
     * Always reports the fixed codes 3 and 8 regardless of the printer, since no status can be
     * read without a connection.
     */
    public void handleConnectionTimeout(PrinterException printerException) {
        printerException.printStackTrace();
        PrinterStatus printerStatus = new PrinterStatus(3, 8);
        PrinterStatusReport printerStatusReport = new PrinterStatusReport(2, printerStatus, null, "Connection timeout. " + printerException);
        Handler handler = (Handler) this.handle;
        ReportTask runnable = new ReportTask(this, printerStatusReport, 7);
        handler.post(runnable);
    }

    /**
     * The status is read through the selector if one exists; with a null selector the default
     * codes 3 and 9 are reported.
     */
    public void handleUnknownException(Exception exception, PrinterCommandSelector printerCommandSelector) {
        exception.printStackTrace();
        PrinterStatus printerStatus = getPrinterStatus(printerCommandSelector);
        PrinterStatusReport printerStatusReport = new PrinterStatusReport(2, printerStatus, null, "Unknown exception. " + exception);
        Handler handler = (Handler) this.handle;
        ReportTask runnable = new ReportTask(this, printerStatusReport, 8);
        handler.post(runnable);
    }

    /**
     * First tries to apply the key to the active text input, and only if that does not handle it
     * re-sends the event through the root view. Arrow keys move the cursor through the adaptor
     * with shift extending the selection, and Enter in a single-line field runs the field's editor
     * action.
     */
    public void redispatchKeyEvent(KeyEvent keyEvent) {
        final KeyViewDelegate delegate = (KeyViewDelegate) this.state;
        if (delegate == null) {
            return;
        }
        final HostView view = (HostView) delegate;
        final TextInputPlugin textInput = view.textInputPlugin;
        boolean handled;
        if (textInput.b.isAcceptingText()) {
            final InputConnectionAdaptor adaptor = textInput.j;
            if ((adaptor != null) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    handled = adaptor.d(true, keyEvent.isShiftPressed());
                } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    handled = adaptor.d(false, keyEvent.isShiftPressed());
                } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    handled = adaptor.e(true, keyEvent.isShiftPressed());
                } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    handled = adaptor.e(false, keyEvent.isShiftPressed());
                } else if (!(keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || keyEvent.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER) || (adaptor.e.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
                    int selectionStart = Selection.getSelectionStart(adaptor.d);
                    int selectionEnd = Selection.getSelectionEnd(adaptor.d);
                    int unicodeChar = keyEvent.getUnicodeChar();
                    // A negative selection or a zero unicode value means there is no caret or no
                    // printable character, so the key is left unhandled.
                    if (selectionStart < 0 || selectionEnd < 0 || unicodeChar == 0) {
                        handled = false;
                    } else {
                        // The selection may run backwards: with start 5 and end 2, the text from 2
                        // to 5 is deleted, the character goes in at 2 and the caret lands at 3.
                        int min = Math.min(selectionStart, selectionEnd);
                        int max = Math.max(selectionStart, selectionEnd);
                        // The batch groups delete, insert and caret move into one edit update.
                        adaptor.beginBatchEdit();
                        if (min != max) {
                            adaptor.d.delete(min, max);
                        }
                        adaptor.d.insert(min, String.valueOf((char) unicodeChar));
                        adaptor.setSelection(min + 1, min + 1);
                        adaptor.endBatchEdit();
                        handled = true;
                    }
                } else {
                    adaptor.performEditorAction(adaptor.e.imeOptions & EditorInfo.IME_MASK_ACTION);
                    handled = true;
                }
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        if (!handled) {
            final HashSet<KeyEvent> set = (HashSet) owner;
            // The event is recorded before dispatch so that, when it comes back to handleKeyEvent,
            // it is recognised, removed and returned as unhandled. If it is still in the set
            // afterwards, nothing on the way removed it, which is logged as a warning.
            set.add(keyEvent);
            view.getRootView().dispatchKeyEvent(keyEvent);
            if (set.remove(keyEvent)) {
                Log.w("KeyboardManager", "A redispatched key event was consumed before reaching KeyboardManager");
            }
        }
    }

    public void updateLayout(final Activity activity, final Layout newLayout) {
        // Both arguments must be non-null; the checks run before the lock is taken.
        NullChecks.checkParameter(activity, "activity");
        NullChecks.checkParameter(newLayout, "newLayout");

        final ReentrantLock lock = (ReentrantLock) this.handle;
        lock.lock();
        final WeakHashMap<Activity, Layout> map = (WeakHashMap<Activity, Layout>) this.state;

        try {
            // An unchanged layout returns early; the finally block still releases the lock.
            if (newLayout.equals(map.get(activity))) {
                return;
            }
            map.put(activity, newLayout);
        } finally {
            lock.unlock();
        }

        // Listeners are notified after the lock is released, so a listener that calls back into
        // this object does not block on the lock. Each matching listener records lastLayout before
        // its consumer runs.
        final PluginBinding pluginBinding = (PluginBinding) this.owner;
        final LayoutHolder layoutHolder = pluginBinding.layoutHolder;
        for (final BiConsumerListener listener : layoutHolder.listeners) {
            if (listener.activity.equals(activity)) {
                listener.lastLayout = newLayout;
                listener.consumer.accept(newLayout);
            }
        }
    }

    public void setStreamHandler(ChannelHandler channelHandler) {
        MethodCall methodCall;
        // A null handler passes null to the messenger, removing the channel's handler; otherwise
        // the handler is wrapped in a MethodCall registered under the channel name.
        if (channelHandler == null) {
            methodCall = null;
        } else {
            methodCall = new MethodCall(this, channelHandler, 14, false);
        }
        ((Messenger) this.owner).setMessageHandler((String) this.handle, methodCall);
    }

}
