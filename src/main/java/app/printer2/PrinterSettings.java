/*
 * Holds a printer's configuration as text: six identity values fixed at construction and sixteen
 * mutable settings. fromPrinter fills an instance by reading each value over a PrinterConnection,
 * the map constructor builds one from a map keyed by field name, and applyTo writes the mutable
 * values back to a printer. Every mutable field except virtualDevice uses the same printer setting
 * name for reading and writing; virtualDevice is read from apl.enable but written through
 * setVirtualDevice. The map keys match those PrinterStatusReport.toMap emits, so a report's
 * settings map can be turned back into an instance.
 */
package app.printer2;

import printer.commands.PrinterCommands;

import printer.connection.PrinterConnection;

import java.util.HashMap;
import java.util.Map;

public final class PrinterSettings {

    /**
     * Keeps null as null and converts anything else with String.valueOf, so an Integer 12 becomes
     * "12" and a Boolean true becomes "true"; a missing value never turns into the text "null".
     */
    public static String toText(Object value) {
        return value != null ? String.valueOf(value) : null;
    }

    /**
     * Opens the connection when it is closed and leaves it open for the caller to close. Any
     * exception is printed and swallowed. The result is null when opening or one of the first six
     * reads fails, and a partly filled object when a later read fails.
     */
    public static PrinterSettings fromPrinter(PrinterConnection connection) {
        PrinterSettings settings = null;

        try {
            if (!connection.isOpen) {
                connection.open();
            }

            // All six identity reads finish before the constructor runs. Argument order must match
            // its parameters, so ip.dhcp.vendor_class_id becomes printerModelName and appl.name
            // becomes firmware.
            settings = new PrinterSettings(
                    PrinterCommands.getSetting(connection, "ip.dhcp.vendor_class_id"),
                    PrinterCommands.getSetting(connection, "device.friendly_name"),
                    PrinterCommands.getSetting(connection, "appl.name"),
                    PrinterCommands.getSetting(connection, "appl.link_os_version"),
                    PrinterCommands.getSetting(connection, "head.resolution.in_dpi"),
                    PrinterCommands.getSetting(connection, "device.printhead.resolution")
            );

            // These are read one at a time after construction; if one read throws, that field and
            // every field after it stay null while the object is still returned.
            settings.darkness = PrinterCommands.getSetting(connection, "print.tone");
            settings.printSpeed = PrinterCommands.getSetting(connection, "media.speed");
            settings.tearOff = PrinterCommands.getSetting(connection, "ezpl.tear_off");
            settings.mediaType = PrinterCommands.getSetting(connection, "ezpl.media_type");
            settings.printMethod = PrinterCommands.getSetting(connection, "ezpl.print_method");
            settings.printWidth = PrinterCommands.getSetting(connection, "ezpl.print_width");
            settings.labelLength = PrinterCommands.getSetting(connection, "zpl.label_length");
            settings.labelLengthMax = PrinterCommands.getSetting(connection, "ezpl.label_length_max");
            settings.zplMode = PrinterCommands.getSetting(connection, "zpl.zpl_mode");
            settings.powerUpAction = PrinterCommands.getSetting(connection, "ezpl.power_up_action");
            settings.headCloseAction = PrinterCommands.getSetting(connection, "ezpl.head_close_action");
            settings.labelTop = PrinterCommands.getSetting(connection, "zpl.label_top");
            settings.leftPosition = PrinterCommands.getSetting(connection, "zpl.left_position");
            settings.printMode = PrinterCommands.getSetting(connection, "ezpl.print_mode");
            settings.reprintMode = PrinterCommands.getSetting(connection, "ezpl.reprint_mode");
            settings.virtualDevice = PrinterCommands.getSetting(connection, "apl.enable");

        } catch (Exception e) {
            // Not rethrown, so callers see only a null or partial result.
            e.printStackTrace();
        }

        return settings;
    }


    /**
     * Assigned only by the six-argument constructor, which both fromPrinter and the map
     * constructor go through.
     */
    public final String printerModelName;
    public final String deviceFriendlyName;
    public final String firmware;
    public final String linkOSVersion;
    public final String printerDpi;
    public final String devicePrintHeadResolution;
    /**
     * Left null by the six-argument constructor and set afterwards by fromPrinter, the map
     * constructor or direct assignment.
     */
    public String darkness;
    public String printSpeed;
    public String tearOff;
    public String mediaType;
    public String printMethod;
    public String printWidth;
    public String labelLength;
    public String labelLengthMax;
    public String zplMode;
    public String powerUpAction;
    public String headCloseAction;
    public String labelTop;
    public String leftPosition;
    public String printMode;
    public String reprintMode;
    public String virtualDevice;


    /**
     * A null map or a missing key gives a null field. Other values pass through toText, so
     * non-string values arrive as their text form.
     */
    public PrinterSettings(Map<String, Object> map) {

        // The null check is repeated per argument because the this(...) call has to come first,
        // before map can be replaced.
        this(
                PrinterSettings.toText(map != null ? map.get("printerModelName") : null),
                PrinterSettings.toText(map != null ? map.get("deviceFriendlyName") : null),
                PrinterSettings.toText(map != null ? map.get("firmware") : null),
                PrinterSettings.toText(map != null ? map.get("linkOSVersion") : null),
                PrinterSettings.toText(map != null ? map.get("printerDpi") : null),
                PrinterSettings.toText(map != null ? map.get("devicePrintHeadResolution") : null)
        );

        // Swapping a null map for an empty one lets the sixteen get calls below return null
        // instead of throwing.
        if (map == null) map = new HashMap<>();

        darkness = PrinterSettings.toText(map.get("darkness"));
        printSpeed = PrinterSettings.toText(map.get("printSpeed"));
        tearOff = PrinterSettings.toText(map.get("tearOff"));
        mediaType = PrinterSettings.toText(map.get("mediaType"));
        printMethod = PrinterSettings.toText(map.get("printMethod"));
        printWidth = PrinterSettings.toText(map.get("printWidth"));
        labelLength = PrinterSettings.toText(map.get("labelLength"));
        labelLengthMax = PrinterSettings.toText(map.get("labelLengthMax"));
        zplMode = PrinterSettings.toText(map.get("zplMode"));
        powerUpAction = PrinterSettings.toText(map.get("powerUpAction"));
        headCloseAction = PrinterSettings.toText(map.get("headCloseAction"));
        labelTop = PrinterSettings.toText(map.get("labelTop"));
        leftPosition = PrinterSettings.toText(map.get("leftPosition"));
        printMode = PrinterSettings.toText(map.get("printMode"));
        reprintMode = PrinterSettings.toText(map.get("reprintMode"));
        virtualDevice = PrinterSettings.toText(map.get("virtualDevice"));
    }

    /**
     * Sets only the identity values; callers fill the mutable settings afterwards.
     */
    public PrinterSettings(String printerModelName, String deviceFriendlyName, String firmware, String linkOSVersion, String printerDpi, String devicePrintHeadResolution) {
        this.printerModelName = printerModelName;
        this.deviceFriendlyName = deviceFriendlyName;
        this.firmware = firmware;
        this.linkOSVersion = linkOSVersion;
        this.printerDpi = printerDpi;
        this.devicePrintHeadResolution = devicePrintHeadResolution;
    }


    /**
     * Sends only fields that are neither null nor empty, so an empty string leaves the printer's
     * value unchanged. The six read-only fields are never written. Opens the connection if needed
     * and leaves it open. A failure stops the later writes and is thrown to the caller.
     */
    public final void applyTo(PrinterConnection connection) throws Exception {

        try {
            if (!connection.isOpen) {
                connection.open();
            }

            // Values are sent as given, with no range or format check here. Writes go out in field
            // order, so a failure on media.speed means only print.tone may have been written.
            if (darkness != null && !darkness.isEmpty()) {
                PrinterCommands.setSetting("print.tone", darkness, connection);
            }

            if (printSpeed != null && !printSpeed.isEmpty()) {
                PrinterCommands.setSetting("media.speed", printSpeed, connection);
            }

            if (tearOff != null && !tearOff.isEmpty()) {
                PrinterCommands.setSetting("ezpl.tear_off", tearOff, connection);
            }

            if (mediaType != null && !mediaType.isEmpty()) {
                PrinterCommands.setSetting("ezpl.media_type", mediaType, connection);
            }

            if (printMethod != null && !printMethod.isEmpty()) {
                PrinterCommands.setSetting("ezpl.print_method", printMethod, connection);
            }

            if (printWidth != null && !printWidth.isEmpty()) {
                PrinterCommands.setSetting("ezpl.print_width", printWidth, connection);
            }

            if (labelLength != null && !labelLength.isEmpty()) {
                PrinterCommands.setSetting("zpl.label_length", labelLength, connection);
            }

            if (labelLengthMax != null && !labelLengthMax.isEmpty()) {
                PrinterCommands.setSetting("ezpl.label_length_max", labelLengthMax, connection);
            }

            if (zplMode != null && !zplMode.isEmpty()) {
                PrinterCommands.setSetting("zpl.zpl_mode", zplMode, connection);
            }

            if (powerUpAction != null && !powerUpAction.isEmpty()) {
                PrinterCommands.setSetting("ezpl.power_up_action", powerUpAction, connection);
            }

            if (headCloseAction != null && !headCloseAction.isEmpty()) {
                PrinterCommands.setSetting("ezpl.head_close_action", headCloseAction, connection);
            }

            if (labelTop != null && !labelTop.isEmpty()) {
                PrinterCommands.setSetting("zpl.label_top", labelTop, connection);
            }

            if (leftPosition != null && !leftPosition.isEmpty()) {
                PrinterCommands.setSetting("zpl.left_position", leftPosition, connection);
            }

            if (printMode != null && !printMode.isEmpty()) {
                PrinterCommands.setSetting("ezpl.print_mode", printMode, connection);
            }

            if (reprintMode != null && !reprintMode.isEmpty()) {
                PrinterCommands.setSetting("ezpl.reprint_mode", reprintMode, connection);
            }

            // virtualDevice is the only value not written through setSetting, and it is also the
            // last write.
            if (virtualDevice != null && !virtualDevice.isEmpty()) {
                PrinterCommands.setVirtualDevice(connection, virtualDevice);
            }

        } catch (Exception e) {
            // The first failing write skips all later ones; settings already sent stay applied.
            throw e;
        }

    }
}
