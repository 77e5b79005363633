package launch;

import static org.robolectric.Shadows.shadowOf;

import callback.ResultCallback;

import com.example.mitienda_inventory.MainActivity;

import app.printer.PrinterPlugin;

import messaging.DefaultCallCodec;
import messaging.ReplyAdapter;

import support.MethodCall;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start (run by name, it is no test): starts the printer stand-in on loopback and MainActivity
 * under Robolectric, then plays Dart. Each line of the file named by the property "calls" is a
 * printer channel method and its JSON arguments; address and port default to the stand-in's. It
 * prints each reply and, last, what the printer received. Without the property it prints one
 * sample label.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * A reply as Dart gets it: the result, or an error's code, message and details.
     */
    public static final class Reply implements ResultCallback {
        public boolean done;
        public Object result;
        public String code;
        public String message;
        public Object details;

        @Override
        public void success(Object result) {
            this.result = result;
            done = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            this.details = details;
            done = true;
        }

        @Override
        public String toString() {
            return code == null ? "success " + result : "error " + code + ": " + message + " " + details;
        }
    }

    /**
     * Sends a method call from Dart to the activity's channel and runs the main looper until the
     * reply comes, for 30 s at most.
     */
    public static Reply call(MainActivity activity, String channel, String method, Object arguments) throws InterruptedException {
        Reply reply = new Reply();
        activity.messenger.sendToPlatform(channel, DefaultCallCodec.INSTANCE.encodeCall(new MethodCall(13, method, arguments)),
                new ReplyAdapter(1, new PrinterPlugin(activity.messenger, channel, 0), reply));
        for (long end = System.currentTimeMillis() + 30000; !reply.done && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return reply;
    }

    @Test
    public void launch() throws Exception {
        PrinterStandIn printer = new PrinterStandIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String calls = System.getProperty("calls");
        List<String> lines = calls != null ? Files.readAllLines(Paths.get(calls)) : List.of("printZplText {\"data\": \"^XA^FO50,50^A0N,40^FDSample^FS^XZ\"}");
        for (String line : lines) {
            if (line.isBlank()) {
                continue;
            }
            String[] parts = line.trim().split("\\s+", 2);
            JSONObject arguments = new JSONObject(parts.length > 1 ? parts[1] : "{}");
            if (!arguments.has("address")) {
                arguments.put("address", "localhost").put("port", printer.port());
            }
            System.out.println(parts[0] + " -> " + call(activity, MainActivity.PRINTER_CHANNEL, parts[0], arguments));
        }
        System.out.println("printer received:\n" + printer.printedText());
    }
}
