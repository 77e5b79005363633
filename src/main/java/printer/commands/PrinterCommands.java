/*
 * Builds the printer's one-line text commands and sends them over a PrinterConnection. getSetting
 * sends a getvar and collects the reply through PrinterState.sendCommand, while setSetting writes
 * a setvar directly and reads nothing. setVirtualDevice combines the two: it reads, compares,
 * writes, resets and then closes the connection. createCommandSelector reads one setting to pick a
 * model number and builds the selector and the command set on the same open connection.
 */
package printer.commands;

import printer.connection.PrinterConnection;
import printer.control.PrinterCommandSelector;
import printer.control.PrinterCommandSet;
import printer.control.PrinterState;
import printer.protocol.CommandBytes;

import java.nio.charset.StandardCharsets;

/**
 * The printer's SGD text commands, and the command selector for its model.
 */
public final class PrinterCommands {

    /**
     * Sends {@code ! U1 getvar "name"} and returns the reply without its quotes.
     */
    public static String getSetting(PrinterConnection connection, String name) throws Exception {
        // Example: getSetting(c, "apl.enable") sends ! U1 getvar "apl.enable" followed by CR LF
        // and waits up to the connection's timeout for the first reply bytes.
        String reply = new String(PrinterState.sendCommand(connection, "! U1 getvar \"" + name + "\"\r\n"), StandardCharsets.UTF_8).trim();
        // Quotes are stripped only when the trimmed reply both starts and ends with one. A lone
        // quote character of length 1 is returned as it is, and an empty reply returns the empty
        // string.
        return reply.length() >= 2 && reply.startsWith("\"") && reply.endsWith("\"") ? reply.substring(1, reply.length() - 1) : reply;
    }

    /**
     * Sends {@code ! U1 setvar "name" "value"}, which has no reply.
     */
    public static void setSetting(String name, String value, PrinterConnection connection) {
        byte[] bytes = ("! U1 setvar \"" + name + "\" \"" + value + "\"\r\n").getBytes(StandardCharsets.UTF_8);
        // Write failures surface as an unchecked PrinterException thrown from write.
        connection.write(bytes, bytes.length);
    }

    /**
     * Enables a virtual device such as "pdf"; true when the printer had to reboot for it.
     */
    public static boolean enableFeature(PrinterConnection connection, String feature) throws Exception {
        // Gives the same result as setVirtualDevice; after true, the connection is already closed
        // and must be opened again before further commands.
        return setVirtualDevice(connection, feature);
    }

    /**
     * Sets "apl.enable" when it differs and resets the printer, which drops the connection; it is
     * closed here and true is returned.
     */
    public static boolean setVirtualDevice(PrinterConnection connection, String device) throws Exception {
        // An exact, case-sensitive comparison after quote stripping; when the values are equal
        // nothing is sent and the connection stays open.
        if (getSetting(connection, "apl.enable").equals(device)) {
            return false;
        }
        setSetting("apl.enable", device, connection);
        setSetting("device.reset", "", connection);
        // Closing sets isOpen to false, so a later sendCommand throws "No Printer Connection"
        // until open is called again.
        connection.close();
        return true;
    }

    /**
     * Model 0 when the printer's model name starts with one of CommandBytes.modelCodes, else 1;
     * the selector's commands go to a PrinterCommandSet on the same connection.
     */
    public static PrinterCommandSelector createCommandSelector(PrinterConnection connection) throws Exception {
        // The value of this setting serves as the model name that is matched against the codes.
        String modelName = getSetting(connection, "ip.dhcp.vendor_class_id");
        int model = 1;
        // Any matching prefix sets model 0; the loop does not stop early, but later codes can
        // never set it back to 1.
        for (String code : CommandBytes.modelCodes) {
            if (modelName.startsWith(code)) {
                model = 0;
            }
        }
        PrinterCommandSelector selector = new PrinterCommandSelector(connection, model);
        // The command set gets the same model and connection, so the selector and its commands
        // share one socket.
        PrinterCommandSet commandSet = new PrinterCommandSet(model);
        commandSet.printer = connection;
        selector.commands = commandSet;
        return selector;
    }
}
