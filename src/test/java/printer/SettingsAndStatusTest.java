package printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.printer.PrinterPlugin;
import app.printer2.PrinterSettings;
import app.printer2.PrinterStatus;

import com.example.mitienda_inventory.MainActivity;

import launch.Launch;
import launch.Launch.Reply;
import launch.PrinterStandIn;

import printer.commands.PrinterCommands;
import printer.connection.PrinterConnection;
import printer.connection.PrinterConnector;
import printer.connection.PrinterException;
import printer.control.PrinterCommandSelector;
import printer.control.PrinterState;
import printer.option.ConnectOption;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Settings, paper commands and the status rules that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndStatusTest {
    private PrinterStandIn printer;
    private final ArrayList<Socket> peers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        printer = new PrinterStandIn();
    }

    @After
    public void tearDown() throws Exception {
        for (Socket peer : peers) {
            peer.close();
        }
    }

    /**
     * An open connection to a peer that has already sent reply.
     */
    private PrinterConnection replying(String reply) throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PrinterConnection connection = PrinterPlugin.createConnection("localhost", server.getLocalPort());
            connection.open();
            peers.add(server.accept());
            peers.get(peers.size() - 1).getOutputStream().write(reply.getBytes(StandardCharsets.ISO_8859_1));
            return connection;
        }
    }

    /**
     * A status reply of the given number of fields, all 0 but those named, which are 1.
     */
    private static String fields(int count, int... set) {
        String[] fields = new String[count];
        Arrays.fill(fields, "0");
        for (int field : set) {
            fields[field] = "1";
        }
        return "\u0002" + String.join(",", fields) + "\u0003\r\n";
    }

    @Test
    public void settingsAreWrittenAndReadBackAndVirtualDeviceReboots() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSONObject settings = new JSONObject().put("darkness", "25").put("printSpeed", "").put("printerModelName", "X");
        JSONObject arguments = new JSONObject().put("address", "localhost").put("port", printer.port()).put("settings", settings);

        Map<?, ?> report = (Map<?, ?>) Launch.call(activity, MainActivity.PRINTER_CHANNEL, "setPrinterSettings", arguments).result;
        Map<?, ?> readBack = (Map<?, ?>) report.get("settings");
        assertEquals("25", readBack.get("darkness"));
        assertEquals("0", readBack.get("printSpeed"));
        assertEquals("LP-203", readBack.get("printerModelName"));
        assertEquals("Printer status", report.get("message"));

        settings.put("virtualDevice", "pdf");
        Reply reboot = Launch.call(activity, MainActivity.PRINTER_CHANNEL, "setPrinterSettings", arguments);
        assertEquals("New settings required Printer to reboot", ((Map<?, ?>) reboot.result).get("message"));

        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        PrinterConnection unreachable = PrinterPlugin.createConnection("localhost", closed.getLocalPort());
        assertThrows(PrinterException.class, () -> new PrinterSettings(Map.<String, Object>of("darkness", "25")).applyTo(unreachable));
        Socket viaOptions = new PrinterConnector("localhost", printer.port(), new ConnectOption[0]).connect().socket;
        assertTrue(viaOptions.isConnected());
        viaOptions.close();
    }

    @Test
    public void paperCommandsReachPrinterForEachModel() throws Exception {
        String[][] models = {{"LP-203", "\u0010WC\u0010JC\u0010JR"}, {"SH-2", "\u001bV\f"}};
        for (String[] model : models) {
            printer.settings.put("ip.dhcp.vendor_class_id", model[0]);
            printer.printed.reset();
            PrinterConnection connection = PrinterPlugin.createConnection("localhost", printer.port());
            connection.open();
            PrinterCommandSelector selector = PrinterCommands.createCommandSelector(connection);
            selector.cut();
            selector.formFeed();
            selector.reset();
            connection.close();
            for (int i = 0; i < 300 && !printer.printedText().equals(model[1]); i++) {
                Thread.sleep(10);
            }
            assertEquals(model[1], printer.printedText());
        }
        assertEquals("", printer.settings.get("device.reset"));
    }

    @Test
    public void modelZeroStatusIsOneByte() throws Exception {
        PrinterState paperOut = new PrinterState(replying("\u0002"), 0);
        assertTrue(paperOut.online);
        assertFalse(paperOut.ready);
        assertTrue(new PrinterState(replying("\u0004"), 0).cutterError);
        assertTrue(new PrinterState(replying("\u0000"), 0).ready);
        PrinterException malformed = assertThrows(PrinterException.class, () -> new PrinterState(replying("\u0000\u0000"), 0));
        assertTrue(malformed.getMessage().contains("received 2 bytes"));
    }

    @Test
    public void otherModelsStatusIsFramedFields() throws Exception {
        PrinterState state = new PrinterState(replying(fields(25, 5, 7)), 1);
        assertTrue(state.paperOut);
        assertTrue(state.coverOpen);
        assertFalse(state.ready);
        assertTrue(new PrinterState(replying("x" + fields(12) + fields(13)), 1).ready);
        assertThrows(PrinterException.class, () -> new PrinterState(replying(fields(24)), 1));
        assertThrows(PrinterException.class, () -> new PrinterState(replying(fields(25).substring(1)), 1));
    }

    @Test
    public void printerStatusPriorities() throws Exception {
        int[][] cases = {{2, 9}, {1, 9, 2}, {3, 6, 1, 15}, {3, 7, 1, 15, 5, 7}};
        for (int[] expected : cases) {
            String reply = fields(25, Arrays.copyOfRange(expected, 2, expected.length));
            PrinterStatus status = PrinterPlugin.getPrinterStatus(new PrinterCommandSelector(replying(reply), 1));
            assertEquals(expected[0], status.statusCode);
            assertEquals(expected[1], status.causeCode);
        }
        assertEquals(3, PrinterPlugin.getPrinterStatus(null).statusCode);
    }
}
