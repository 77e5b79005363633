/*
 * Three public fields with no behaviour and no locking; kind is fixed by the constructor, while
 * dpi and socket start null and are filled in by whoever holds the instance.
 */
package app.printer2;

import java.net.Socket;

/**
 * Holder: kind 1, made by PrinterConnector.connect, carries the opened socket; any other kind is a
 * job's state, where PrinterPlugin.fetchDpi keeps the printer's resolution (a Double, null until
 * read).
 */
public final class DpiHolder {
    public final int kind;
    public Object dpi;
    public Socket socket;

    public DpiHolder(int kind) {
        this.kind = kind;
    }
}
