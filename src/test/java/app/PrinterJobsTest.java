/*
 * Each test starts a fresh PrinterStandIn and a Robolectric MainActivity. It then drives the
 * printer channel through Launch.call, with JSON arguments pointing at the PrinterStandIn's port.
 * call adds the one job-specific argument, statusInfo digs the statusInfo map out of a result or
 * an error's details, and file writes label text to a temp file. The assertions read back the
 * reply and what the PrinterStandIn printed and stored as settings.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.mitienda_inventory.MainActivity;

import launch.Launch;
import launch.Launch.Reply;
import launch.PrinterStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

/**
 * Printing and its reports: MainActivity's printer channel against the printer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsTest {
    private PrinterStandIn printer;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        printer = new PrinterStandIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Every call targets localhost at the PrinterStandIn's port; key and value are the single
     * job-specific argument, such as data or filePath.
     */
    private Reply call(String method, String key, Object value) throws Exception {
        JSONObject arguments = new JSONObject().put("address", "localhost").put("port", printer.port()).put(key, value);
        return Launch.call(activity, MainActivity.PRINTER_CHANNEL, method, arguments);
    }

    /**
     * Works on a success result and on an error's details alike, since both carry a statusInfo
     * map; any other shape throws and fails the test.
     */
    static Object statusInfo(Object report, String key) {
        return ((Map<?, ?>) ((Map<?, ?>) report).get("statusInfo")).get(key);
    }

    /**
     * Only the path crosses the channel, so the plugin has to read the file itself.
     */
    private String file(String text) throws Exception {
        File file = File.createTempFile("label", ".prn");
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }

    @Test
    public void printsZplText() throws Exception {
        Reply reply = call("printZplText", "data", "^XA^FDHello^FS^XZ");

        assertEquals("READY_TO_PRINT", statusInfo(reply.result, "status"));
        assertEquals("^XA^FDHello^FS^XZ", printer.printedText());
        // Printing ZPL also leaves the printer's device.languages set to hybrid_xml_zpl.
        assertEquals("hybrid_xml_zpl", printer.settings.get("device.languages"));
    }

    @Test
    public void printsZplFileAndReportsMissingFile() throws Exception {
        Reply printed = call("printZplFile", "filePath", file("^XA^FDFile^FS^XZ"));
        // A missing file comes back as an error reply with code EXCEPTION, not as a thrown
        // exception, and its message names the path.
        Reply missing = call("printZplFile", "filePath", "/no/such/label.zpl");

        assertEquals("Successful print", ((Map<?, ?>) printed.result).get("message"));
        assertEquals("^XA^FDFile^FS^XZ", printer.printedText());
        assertEquals("EXCEPTION", missing.code);
        assertTrue(missing.message, missing.message.contains("The file: /no/such/label.zpl doesn't exist"));
    }

    @Test
    public void pdfEnablesVirtualDeviceWithRebootThenPrints() throws Exception {
        String pdf = file("%PDF-1.4 label");

        // The first PDF job reboots the printer and prints nothing. The second finds apl.enable
        // set to pdf and prints the file's bytes unchanged.
        Reply reboot = call("printPdfFile", "filePath", pdf);
        assertEquals("Printer was rebooted to be able to use PDF Direct feature.", ((Map<?, ?>) reboot.result).get("message"));
        assertEquals("", printer.printedText());

        Reply printed = call("printPdfFile", "filePath", pdf);
        assertEquals("pdf", printer.settings.get("apl.enable"));
        assertEquals("READY_TO_PRINT", statusInfo(printed.result, "status"));
        assertEquals("%PDF-1.4 label", printer.printedText());
    }

    @Test
    public void reportsPausedPrinterAndConnectionTimeout() throws Exception {
        // With status field 2 set to 1 the printer reads as PAUSED, so the job is refused with
        // PRINTER_ERROR and nothing reaches the printer.
        printer.status[2] = "1";
        Reply paused = call("printZplText", "data", "^XA^XZ");
        assertEquals("PRINTER_ERROR", paused.code);
        assertEquals("PAUSED", statusInfo(paused.details, "status"));
        assertEquals("", printer.printedText());

        // Binding port 0 and closing the socket at once leaves a loopback port with no listener,
        // so the connection fails and the details report NO_CONNECTION.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        JSONObject arguments = new JSONObject().put("address", "localhost").put("port", closed.getLocalPort()).put("data", "^XA^XZ");
        Reply timeout = Launch.call(activity, MainActivity.PRINTER_CHANNEL, "printZplText", arguments);
        assertEquals("EXCEPTION", timeout.code);
        assertTrue(timeout.message, timeout.message.startsWith("Connection timeout."));
        assertEquals("NO_CONNECTION", statusInfo(timeout.details, "cause"));
    }
}
