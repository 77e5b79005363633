/*
 * Reads the printer's status once and turns it into boolean flags. The constructor picks a request
 * by model type and sends it with sendCommand. It then decodes either a single status byte or a
 * text reply split into comma fields whose positions map to flags. Every exception, checked or
 * not, is rethrown unchanged through sneakyThrow, so callers can get PrinterException,
 * NumberFormatException or index errors without a throws clause. sendCommand is also the
 * request-and-reply helper that PrinterCommands uses.
 */
package printer.control;

import printer.connection.PrinterConnection;
import printer.connection.PrinterException;
import printer.protocol.AltCommandBytes;
import printer.protocol.CommandBytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Status snapshot read from the printer once, in the constructor; the flags are not refreshed
 * afterwards.
 */
public final class PrinterState {
    /**
     * 0 selects the single-byte status format, and every other value selects the text format.
     */
    public final int modelType;
    public final PrinterConnection connection;

    public boolean coverOpen;
    public boolean offline;
    public boolean cutterError;
    public boolean mechanicalError;
    public boolean online;
    public boolean overheated;
    public boolean paperOut;
    public boolean paperNearEnd;
    /**
     * Final, so it must be assigned on every path that does not throw; it is computed last, from
     * the flags.
     */
    public final boolean ready;

    /**
     * Model 0 expects a one-byte reply. Any other model expects comma-separated text with at least
     * 25 fields. Malformed replies throw PrinterException unchecked.
     */
    public PrinterState(PrinterConnection connection, int modelType) {
        try {
            byte[] statusResponse;
            StringBuffer sb;
            this.modelType = modelType;

            this.connection = connection;

            coverOpen = false;
            offline = false;
            switch (modelType) {
                case 0:
                    // The reply is whatever bytes arrive before the printer goes quiet, and it
                    // must be exactly one byte long.
                    statusResponse = sendCommand(connection, CommandBytes.statusRequest);
                    if (statusResponse.length != 1) {
                        throw new PrinterException("Malformed status response - unable to determine printer status (received " + statusResponse.length + " bytes)");
                    }
                    coverOpen = false;
                    offline = false;
                    // Example: byte 0x06 sets both cutterError and online, while 0x00 leaves every
                    // flag false.
                    cutterError = ((statusResponse[0] & 4) == 4);  // bit 2
                    // Model 0 reports only two bits, so the other flags stay false.
                    mechanicalError = false;
                    online = ((statusResponse[0] & 2) == 2);  // bit 1
                    overheated = false;
                    paperOut = false;
                    paperNearEnd = false;
                    break;
                default:
                    statusResponse = sendCommand(connection, AltCommandBytes.statusRequest);
                    sb = new StringBuffer();
                    if (statusResponse != null) {
                        // The reply has to contain a byte with the value 2.
                        int start;
                        for (start = 0; start < statusResponse.length && statusResponse[start] != 2; start++) {}
                        if (start == statusResponse.length) {
                            throw new PrinterException("Malformed status response - unable to determine printer status");
                        }
                        // The scan starts again at index 0, so bytes before the 2 are kept too.
                        // Byte 3 becomes a field separator. Control bytes and values of 127 or
                        // more (negative as Java bytes) are dropped. Example: {2,'1',3,'0',3}
                        // gives "1,0,".
                        for (int i1 = 0; i1 < statusResponse.length; i1++) {
                            if (statusResponse[i1] == 3) {
                                // The array is a fresh copy made by sendCommand, so changing it in
                                // place affects no one else.
                                statusResponse[i1] = 44;  // comma
                            }
                            // The 2 marker is itself a control byte and is dropped here, while a 3
                            // has already become a comma (44), which passes the filter.
                            if (statusResponse[i1] <= 31 || statusResponse[i1] >= 127) {
                                continue;
                            }
                            // Casting a byte in the range 32 to 126 to char gives the same ASCII
                            // character.
                            sb.append(String.valueOf((char) statusResponse[i1]));
                        }
                    }
                    String[] fields = {};
                    if (sb.length() >= 1) {
                        String s = sb.toString();
                        ArrayList<String> alist = new ArrayList();
                        int f = 0;
                        int st = 0;
                        // Empty middle fields are kept, but a trailing empty field after a final
                        // comma is not. Example: "a,,b," gives [a, "", b].
                        while (f >= 0) {
                            // st is the start of the current field and f the next comma after it;
                            // the loop ends once no comma remains after st.
                            f = s.indexOf(",", st);  // comma
                            if (f >= 0) {
                                alist.add(s.substring(st, f));
                                st = f + 1;
                            } else {
                                // The tail is skipped only when it is empty, that is when st
                                // equals s.length() after a final comma.
                                if (st <= s.length() - 1) {
                                    alist.add(s.substring(st));
                                }
                            }
                        }
                        fields = alist.toArray(new String[0]);
                        // Example: a reply with 24 fields throws here, even though the highest
                        // index read below is 20.
                        if (fields.length < 25) {
                            throw new PrinterException("Malformed status response - unable to determine printer status");
                        }
                    }
                    // A null or empty reply leaves fields empty, so this line throws
                    // ArrayIndexOutOfBoundsException instead of PrinterException. The parse
                    // results are discarded, but a non-numeric field still throws
                    // NumberFormatException.
                    Integer.parseInt(fields[20]);
                    Integer.parseInt(fields[4]);
                    // A flag is true only for the exact string "1"; "01" or " 1" (spaces are kept)
                    // count as false.
                    coverOpen = fields[7].equals("1");
                    offline = fields[10].equals("1");
                    cutterError = fields[14].equals("1");
                    mechanicalError = fields[11].equals("1");
                    online = fields[1].equals("1");
                    overheated = fields[15].equals("1");
                    paperOut = fields[5].equals("1");
                    paperNearEnd = fields[2].equals("1");
                    Integer.parseInt(fields[3]);
                    // This line throws if field 17 is empty.
                    String.valueOf(fields[17].charAt(0)).toUpperCase().charAt(0);
            }
            // Uses non-short-circuit &; ready is true only when all six listed flags are false.
            // coverOpen and offline do not affect it.
            ready = !online & !paperNearEnd & !paperOut & !mechanicalError & !cutterError & !overheated;
        } catch (Throwable t) {
            // Throwable is caught, so PrinterException, runtime exceptions and even Errors pass
            // through unchanged. sneakyThrow never returns, and the throw in front only ends the
            // constructor for flow analysis, which the final fields need.
            throw sneakyThrow(t);
        }
    }

    // Sends a command and collects the reply until the printer has no more data.
    public static byte[] sendCommand(PrinterConnection connection, String command) throws Exception {
        // The full timeout applies only to the first wait; later waits pass 0 and reading stops
        // once nothing is available.
        int timeout = connection.timeoutMillis;
        // Encodes with the platform default charset, while PrinterCommands builds its commands
        // with UTF-8; the two give the same bytes for ASCII text.
        byte[] bytes = command.getBytes();
        // Fails fast when open was never called or the connection was closed, for example after
        // setVirtualDevice.
        if (!connection.isOpen) {
            throw new PrinterException("No Printer Connection");
        }
        connection.write(bytes, bytes.length);
        connection.waitForData(timeout);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Example: a reply that arrives in two packets is read as two chunks only if the second is
        // already buffered after the zero wait. Otherwise the loop ends, and those bytes stay in
        // the stream for the next read.
        while (connection.available() > 0) {
            byte[] chunk = connection.read();
            try {
                // ByteArrayOutputStream declares IOException for this write but does not throw it.
                stream.write(chunk);
            } catch (IOException e) {
                PrinterConnection.fail(e.getMessage(), e);
                // Never reached, because fail always throws; it only ends the branch for flow
                // analysis.
                throw null;
            }
            connection.waitForData(0);
        }
        // An empty array means nothing arrived within the timeout; model 0 then reports a length
        // of 0, and getSetting returns an empty string.
        return stream.toByteArray();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as it is, and the
        // declared RuntimeException is never returned.
        throw (T) thrown;
    }
}
