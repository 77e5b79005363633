/*
 * Delivers a PrinterStatusReport to the ResultCallback stored in plugin.owner when run. Modes 0,
 * 1, 2, 4, 5 and 6 call success with report.toMap(), and mode 3 calls error with the fixed code
 * PRINTER_ERROR. Mode 7 and every other value call error with the name ErrorCodes.nameOf gives for
 * the report's error code. Every error call passes the report's message and the same map as
 * details.
 */
package app.printer2;

import app.printer.PrinterPlugin;

import callback.ResultCallback;

import java.util.HashMap;

public final class ReportTask implements Runnable {

        public final int mode;
        public final PrinterPlugin plugin;
        public final PrinterStatusReport report;

        /**
         * mode only chooses between success and error and which error code is used; the report is
         * read unchanged.
         */
        public ReportTask(PrinterPlugin plugin, PrinterStatusReport printerStatusReport, int mode) {
            this.mode = mode;

            this.plugin = plugin;
            this.report = printerStatusReport;
        }


        @Override
        public final void run() {

            switch (mode) {
                // Modes 0, 1, 2, 4, 5 and 6 behave the same; PrinterTask posts mode 4 after
                // applying settings.
                case 0:
                    PrinterStatusReport status = report;
                    HashMap<String, Object> map = status.toMap();
                    ((ResultCallback) plugin.owner).success(map);
                    return;
                case 1:
                    PrinterPlugin printerPlugin1 = plugin;
                    HashMap<String, Object> map1 = report.toMap();
                    ((ResultCallback) printerPlugin1.owner).success(map1);
                    return;
                case 2:
                    HashMap<String, Object> map2 = report.toMap();
                    ((ResultCallback) plugin.owner).success(map2);
                    return;
                // PRINTER_ERROR is used whatever the report's errorCode is; that code still
                // appears, as a name, inside the map.
                case 3:
                    PrinterStatusReport printerStatusReport = report;
                    HashMap<String, Object> map3 = printerStatusReport.toMap();
                    ((ResultCallback) plugin.owner).error("PRINTER_ERROR", printerStatusReport.message, map3);
                    return;
                case 4:
                    PrinterPlugin printerPlugin4 = plugin;
                    HashMap<String, Object> map4 = report.toMap();
                    ((ResultCallback) printerPlugin4.owner).success(map4);
                    return;
                case 5:
                    PrinterPlugin printerPlugin5 = plugin;
                    HashMap<String, Object> map5 = report.toMap();
                    ((ResultCallback) printerPlugin5.owner).success(map5);
                    return;
                case 6:
                    PrinterPlugin printerPlugin6 = plugin;
                    HashMap<String, Object> map6 = report.toMap();
                    ((ResultCallback) printerPlugin6.owner).success(map6);
                    return;
                case 7:
                    PrinterStatusReport printerStatusReport7 = report;
                    // errorName matches the errorCode entry that toMap puts in the map.
                    String errorName = ErrorCodes.nameOf(printerStatusReport7.errorCode);
                    HashMap<String, Object> map7 = printerStatusReport7.toMap();
                    ((ResultCallback) plugin.owner).error(errorName, printerStatusReport7.message, map7);
                    return;
                // Same as mode 7; any mode outside 0 to 7, including negatives, ends here.
                default:
                    PrinterStatusReport printerStatusReport3 = report;
                    String errorName2 = ErrorCodes.nameOf(printerStatusReport3.errorCode);
                    HashMap<String, Object> mapDefault = printerStatusReport3.toMap();
                    ((ResultCallback) plugin.owner).error(errorName2, printerStatusReport3.message, mapDefault);
                    return;
            }
        }
    }
