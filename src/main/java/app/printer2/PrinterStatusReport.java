/*
 * Bundles an error code, a PrinterStatus, optional PrinterSettings and a message; toMap flattens
 * them into the nested HashMap handed to a ResultCallback. The result has four keys: errorCode
 * holds a name from ErrorCodes.nameOf, statusInfo holds status and cause names, settings holds a
 * map of all twenty-two settings fields or null, and message holds the message text.
 */
package app.printer2;

import java.util.HashMap;

public final class PrinterStatusReport {

    public final int errorCode;
    public final PrinterStatus printerStatus;
    public final PrinterSettings settings;
    public final String message;

    public PrinterStatusReport(int errorCode, PrinterStatus status, PrinterSettings settings, String message) {
        // An error code of 0 is stored as 5, so new PrinterStatusReport(0, ...) reports the same
        // errorCode as one built with 5.
        if (errorCode == 0) {
            errorCode = 5;
        }

        this.errorCode = errorCode;
        this.printerStatus = status;
        this.settings = settings;
        this.message = message;
    }

    public final HashMap<String, Object> toMap() {

        HashMap<String, Object> map = new HashMap<>();

        // The number itself is not exposed; consumers see only the name.
        map.put("errorCode", ErrorCodes.nameOf(errorCode));

        HashMap<String, Object> statusMap = new HashMap<>();

        // unknown codes fail with a NullPointerException
        String status;
        // printerStatus must be non-null here. With DeferredTask's PrinterStatus(3, 8), status
        // becomes UNKNOWN and the cause below becomes NO_CONNECTION.
        switch (printerStatus.statusCode) {
            case 1:
                status = "PAUSED";
                break;
            case 2:
                status = "READY_TO_PRINT";
                break;
            case 3:
                status = "UNKNOWN";
                break;
            default:
                throw null;
        }
        statusMap.put("status", status);

        String cause;
        // The cause must be 1 to 9. A 0 or a 10 fails the whole toMap call, as with status.
        switch (printerStatus.causeCode) {
            case 1:
                cause = "PARTIAL_FORMAT_IN_PROGRESS";
                break;
            case 2:
                cause = "HEAD_COLD";
                break;
            case 3:
                cause = "HEAD_OPEN";
                break;
            case 4:
                cause = "HEAD_TOO_HOT";
                break;
            case 5:
                cause = "PAPER_OUT";
                break;
            case 6:
                cause = "RIBBON_OUT";
                break;
            case 7:
                cause = "RECEIVE_BUFFER_FULL";
                break;
            case 8:
                cause = "NO_CONNECTION";
                break;
            case 9:
                cause = "UNKNOWN";
                break;
            default:
                throw null;
        }
        statusMap.put("cause", cause);

        map.put("statusInfo", statusMap);


        if (settings != null) {
            // Keys match the field names, which are the same keys the PrinterSettings map
            // constructor reads, so this map can rebuild the same values.
            HashMap<String, Object> settingsMap = new HashMap<>();
            settingsMap.put("darkness", settings.darkness);
            settingsMap.put("printSpeed", settings.printSpeed);
            settingsMap.put("tearOff", settings.tearOff);
            settingsMap.put("mediaType", settings.mediaType);
            settingsMap.put("printMethod", settings.printMethod);
            settingsMap.put("printWidth", settings.printWidth);
            settingsMap.put("labelLength", settings.labelLength);
            settingsMap.put("labelLengthMax", settings.labelLengthMax);
            settingsMap.put("zplMode", settings.zplMode);
            settingsMap.put("powerUpAction", settings.powerUpAction);
            settingsMap.put("headCloseAction", settings.headCloseAction);
            settingsMap.put("labelTop", settings.labelTop);
            settingsMap.put("leftPosition", settings.leftPosition);
            settingsMap.put("printMode", settings.printMode);
            settingsMap.put("reprintMode", settings.reprintMode);
            settingsMap.put("virtualDevice", settings.virtualDevice);
            settingsMap.put("printerModelName", settings.printerModelName);
            settingsMap.put("deviceFriendlyName", settings.deviceFriendlyName);
            settingsMap.put("firmware", settings.firmware);
            settingsMap.put("linkOSVersion", settings.linkOSVersion);
            settingsMap.put("printerDpi", settings.printerDpi);
            settingsMap.put("devicePrintHeadResolution", settings.devicePrintHeadResolution);
            map.put("settings", settingsMap);
        } else {
            // The settings key is present even without settings, holding null.
            map.put("settings", null);
        }

        // message is stored as given, including null.
        map.put("message", message);

        return map;
    }


}
