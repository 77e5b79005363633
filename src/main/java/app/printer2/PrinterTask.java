/*
 * Runs one printer job through a PrinterPlugin, chosen by mode. Modes 0 and 2 print the file at
 * path data, and mode 1 prints data itself as UTF-8 bytes. Every other mode, including the 3 set
 * by the settings constructor, applies a PrinterSettings to the printer reached through data and
 * port, then reads back status and settings. The settings results are posted to the plugin's
 * Handler as a DeferredTask or ReportTask.
 */
package app.printer2;

import printer.commands.PrinterCommands;

import android.os.Handler;

import app.printer.PrinterPlugin;

import printer.connection.PrinterConnection;
import printer.connection.PrinterException;
import printer.control.PrinterCommandSelector;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;

public final class PrinterTask implements Runnable {
        public final int mode;

        public final PrinterPlugin plugin;
        public final Object payload;
        public final Integer port;

        public final String data;

        /**
         * For the print modes, str is a file path or the text to print, str2 reaches print as its
         * String argument, and num is the port.
         */
        public PrinterTask(PrinterPlugin plugin, String str, String str2, Integer num, int mode) {
            this.mode = mode;

            this.plugin = plugin;
            this.data = str;
            this.payload = str2;
            this.port = num;
        }

        public PrinterTask(PrinterPlugin plugin, PrinterSettings printerSettings, Integer num, String str) {
            mode = 3;

            this.plugin = plugin;
            this.payload = printerSettings;
            this.port = num;
            this.data = str;
        }

        @Override
        public final void run() {

            switch (mode) {
                case 0:
                    try {
                        // A missing file surfaces as a FileNotFoundException naming the path,
                        // handled like any other failure with no command selector.
                        if (!new File(this.data).exists()) {
                            throw new FileNotFoundException("The file: " + this.data + " doesn't exist");
                        }
                        this.plugin.print(new FileInputStream(this.data), (String) this.payload, this.port, true);
                    } catch (Exception e) {
                        this.plugin.handleUnknownException(e, null);
                    }
                    return;
                case 1:
                    // Unlike the file modes, there is no catch here, so an exception from print
                    // leaves run.
                    byte[] bytes = this.data.getBytes(Charset.forName("UTF-8"));
                    this.plugin.print(new ByteArrayInputStream(bytes), (String) this.payload, this.port, true);
                    return;
                case 2:
                    try {
                        if (!new File(this.data).exists()) {
                            throw new FileNotFoundException("The file: " + this.data + " doesn't exist");
                        }
                        // Mode 2 matches mode 0 except that print gets false instead of true as
                        // its last argument.
                        this.plugin.print(new FileInputStream(this.data), (String) this.payload, this.port, false);
                    } catch (Exception e) {
                        this.plugin.handleUnknownException(e, null);
                    }
                    return;
                default:
                    PrinterSettings settings = (PrinterSettings) payload;
                    PrinterConnection conn;
                    // Starts null so the catch below can pass it even when the failure comes
                    // before the selector exists.
                    PrinterCommandSelector commandSelector = null;
                    try {
                        // A null port defaults to 9100; a given port such as 6101 is used as is.
                        int portNumber = port != null ? port.intValue() : 9100;

                        conn = PrinterPlugin.createConnection(data, portNumber);

                        conn.open();
                        // Once open has succeeded, the finally closes the connection on every
                        // outcome, including when applyTo throws.
                        try {
                            commandSelector = PrinterCommands.createCommandSelector(conn);
                            settings.applyTo(conn);
                            Handler handler = (Handler) this.plugin.handle;
                            // A connection found closed after applyTo is reported as a required
                            // reboot. DeferredTask mode 0 answers with status UNKNOWN and cause
                            // NO_CONNECTION, and nothing is read back.
                            if (!conn.isOpen) {
                                handler.post(new DeferredTask(0, this.plugin, "New settings required Printer to reboot"));
                            } else {
                                // fromPrinter may return null or partial values. The report
                                // carries error code 1, and ReportTask mode 4 delivers it as a
                                // success.
                                PrinterSettings printerSettings = PrinterSettings.fromPrinter(conn);
                                PrinterStatus printerStatus = PrinterPlugin.getPrinterStatus(commandSelector);
                                PrinterStatusReport printerStatusReport = new PrinterStatusReport(1, printerStatus, printerSettings, "Printer status");
                                handler.post(new ReportTask(this.plugin, printerStatusReport, 4));
                            }
                        } finally {
                            conn.close();
                        }
                    } catch (PrinterException e) {
                        this.plugin.handleConnectionTimeout(e);
                    } catch (Exception e2) {
                        this.plugin.handleUnknownException(e2, commandSelector);
                    }
                    return;
            }
        }
    }
