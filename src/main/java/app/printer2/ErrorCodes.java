/*
 * Maps an integer report code to the fixed name sent over the channel, using a plain switch with
 * no state.
 */
package app.printer2;

/**
 * Names of PrinterStatusReport error codes, as sent to Dart.
 */
public final class ErrorCodes {

    /**
     * 1 is a successful print or status read, 2 a connection timeout or unknown exception, 3 a
     * printer that is not ready, 4 a reboot; 5 and anything else is unknown.
     */
    public static String nameOf(int errorCode) {
        // Example: nameOf(3) returns "PRINTER_ERROR", while nameOf(0) or nameOf(-1) fall to
        // default and return "UNKNOWN".
        switch (errorCode) {
            case 1:
                return "SUCCESS";
            case 2:
                return "EXCEPTION";
            case 3:
                return "PRINTER_ERROR";
            case 4:
                return "PRINTER_REBOOTED";
            default:
                return "UNKNOWN";
        }
    }
}
