/*
 * Thin wrapper over a Socket for printer I/O. open takes the socket from the connector and marks
 * the connection open. write, available, read and waitForData then work on that socket and turn
 * IOException or InterruptedException into a PrinterException thrown through fail. Nothing here is
 * synchronized, and read never waits beyond the bytes already buffered.
 */
package printer.connection;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

/**
 * A TCP connection to a printer, opened through its connector. Write, read and wait failures are
 * thrown as PrinterException without being declared.
 */
public final class PrinterConnection {
    /**
     * Set by open and cleared by close; PrinterState.sendCommand checks it before writing, but the
     * methods of this class do not.
     */
    public boolean isOpen;
    public PrinterConnector connector;

    /**
     * How long a reply is waited for, in milliseconds.
     */
    public int timeoutMillis;
    /**
     * Null until open runs, so write, available and read throw NullPointerException before then.
     */
    public Socket socket;

    /**
     * Throws a PrinterException with the message and cause.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> void fail(String message, Throwable cause) throws T {
        // T is inferred as an unchecked type at each call site, so callers need no throws clause;
        // at run time the PrinterException itself is thrown.
        throw (T) new PrinterException(message, cause);
    }

    public void open() throws PrinterException {
        // Requires connector to be set; connect must return the holder that carries the opened
        // socket.
        socket = connector.connect().socket;
        isOpen = true;
    }

    public void close() {
        // The flag is cleared before the socket is closed, so isOpen is false even when closing
        // fails; an IOException is only printed.
        isOpen = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void write(byte[] data, int length) {
        try {
            socket.getOutputStream().write(data, 0, length);
            // Flushing after every write sends the command out before any reply wait begins.
            socket.getOutputStream().flush();
        } catch (IOException e) {
            // fail always throws, so the method ends here on error.
            fail(e.getMessage(), e);
        }
    }

    public int available() {
        try {
            return socket.getInputStream().available();
        } catch (IOException e) {
            fail(e.getMessage(), e);
            // Never reached, because fail throws; it only satisfies the return requirement, as
            // does the null in read.
            return 0;
        }
    }

    /**
     * Returns the bytes that can be read without blocking.
     */
    public byte[] read() {
        try {
            // available sizes the buffer, so read returns at most what is already buffered; with 0
            // available, reading into the empty buffer returns 0 at once.
            byte[] buffer = new byte[available()];
            int count = socket.getInputStream().read(buffer);
            // count is -1 at end of stream and is clamped to 0, which gives an empty array.
            return Arrays.copyOf(buffer, Math.max(count, 0));
        } catch (IOException e) {
            fail(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Waits up to millis milliseconds until data can be read; 0 only checks once.
     */
    public void waitForData(int millis) {
        // Example: millis 200 polls every 10 ms for about 200 ms. A return does not mean that data
        // arrived, so callers check available again.
        long end = System.currentTimeMillis() + millis;
        try {
            while (available() == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            fail(e.getMessage(), e);
        }
    }
}
