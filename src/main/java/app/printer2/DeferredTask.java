/*
 * Runs one of two deferred actions picked by mode, using the owner and extra given at
 * construction. Mode 0 answers the owning PrinterPlugin's result callback with a fixed status
 * report whose message is extra; any other mode schedules a ProfileInstallAction for the Context
 * in extra on the main looper.
 */
package app.printer2;

import app.printer.PrinterPlugin;

import callback.ResultCallback;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Random;

import startup.AsyncHandlerFactory;
import startup.ProfileInstallAction;

public final class DeferredTask implements Runnable {
        public final int mode;
        public final Object owner;
        public final Object extra;

        public DeferredTask(int mode, Object owner, Object extra) {
            this.mode = mode;


            this.owner = owner;
            this.extra = extra;
        }

        @Override
        public final void run() {
            switch (mode) {
                case 0:
                    // owner must be a PrinterPlugin whose owner field is a ResultCallback, and
                    // extra must be a String, or the casts fail.
                    PrinterPlugin printerPlugin = (PrinterPlugin) owner;

                    // toMap turns status 3 into UNKNOWN and cause 8 into NO_CONNECTION, and no
                    // settings are attached.
                    PrinterStatusReport printerStatusReport = new PrinterStatusReport(4, new PrinterStatus(3, 8), null, (String) extra);
                    HashMap<String, Object> map = printerStatusReport.toMap();
                    ((ResultCallback) printerPlugin.owner).success(map);

                    return;
                default:
                    // From API 28 (P) the handler comes from AsyncHandlerFactory; older levels get
                    // a plain Handler on the main looper.
                    Handler handler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? AsyncHandlerFactory.createAsync(Looper.getMainLooper())
                            : new Handler(Looper.getMainLooper());
                    // The total delay is 5000 to 5999 ms. extra must be a Context.
                    int delay = new Random().nextInt(1000);
                    handler.postDelayed(new ProfileInstallAction((Context) extra, 0), delay + 5000);
                    return;
            }
        }
    }
