package launch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a network label printer, a device: a TCP server on loopback that serves one
 * connection at a time. It answers the status requests ESC h (model 0: statusByte) and DLE H S
 * (other models: the 25 fields of status, framed by STX and ETX in three strings), keeps SGD
 * settings (! U1 getvar / setvar; "device.reset" drops the connection), and keeps every other
 * byte in printed. Its faults are set in statusByte and status, as PrinterState reads them.
 */
public final class PrinterStandIn implements Runnable {
    private static final Pattern SGD = Pattern.compile("! U1 (getvar|setvar) \"([^\"]*)\"(?: \"([^\"]*)\")?\r\n");
    private static final byte[][] STATUS_REQUESTS = {{27, 104}, {16, 72, 83}};

    public final ServerSocket server;
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    public final String[] status = new String[25];
    public volatile byte statusByte;
    public final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    public PrinterStandIn() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Arrays.fill(status, "0");
        settings.put("ip.dhcp.vendor_class_id", "LP-203");
        settings.put("device.friendly_name", "LABELS");
        settings.put("appl.name", "V1.0");
        settings.put("appl.link_os_version", "6");
        settings.put("head.resolution.in_dpi", "203");
        settings.put("device.printhead.resolution", "203");
        settings.put("device.languages", "zpl");
        settings.put("apl.enable", "none");
        for (String name : new String[] {"print.tone", "media.speed", "ezpl.tear_off", "ezpl.media_type", "ezpl.print_method", "ezpl.print_width",
                "zpl.label_length", "ezpl.label_length_max", "zpl.zpl_mode", "ezpl.power_up_action", "ezpl.head_close_action", "zpl.label_top",
                "zpl.left_position", "ezpl.print_mode", "ezpl.reprint_mode"}) {
            settings.put(name, "0");
        }
        Thread thread = new Thread(this, "printer-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public synchronized String printedText() {
        return printed.toString(StandardCharsets.ISO_8859_1);
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                serve(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                // The connection or the server was closed.
            }
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        String pending = "";
        for (int count; (count = in.read(buffer)) > 0; ) {
            pending += new String(buffer, 0, count, StandardCharsets.ISO_8859_1);
            while (true) {
                int at = pending.length();
                byte[] request = null;
                for (byte[] candidate : STATUS_REQUESTS) {
                    int index = pending.indexOf(new String(candidate, StandardCharsets.ISO_8859_1));
                    if (index >= 0 && index < at) {
                        at = index;
                        request = candidate;
                    }
                }
                int sgd = pending.indexOf("! U1 ");
                Matcher matcher = SGD.matcher(pending);
                boolean isSgd = sgd >= 0 && sgd < at;
                if (isSgd && !(matcher.find(sgd) && matcher.start() == sgd)) {
                    break;  // The rest of the command has not come yet.
                }
                print(pending.substring(0, isSgd ? sgd : at));
                if (isSgd) {
                    pending = pending.substring(matcher.end());
                    if (!answer(matcher, out)) {
                        return;
                    }
                } else if (request != null) {
                    pending = pending.substring(at + request.length);
                    out.write(request.length == 2 ? new byte[] {statusByte} : statusReply());
                } else {
                    pending = "";
                    break;
                }
            }
        }
    }

    /**
     * Answers a getvar with the quoted value ("?" when unknown); false when the printer resets.
     */
    private boolean answer(Matcher sgd, OutputStream out) throws IOException {
        String name = sgd.group(2);
        if (sgd.group(1).equals("getvar")) {
            out.write(("\"" + settings.getOrDefault(name, "?") + "\"").getBytes(StandardCharsets.ISO_8859_1));
            return true;
        }
        settings.put(name, sgd.group(3));
        return !name.equals("device.reset");
    }

    private byte[] statusReply() {
        String[] strings = {String.join(",", Arrays.copyOfRange(status, 0, 12)), String.join(",", Arrays.copyOfRange(status, 12, 23)),
                String.join(",", Arrays.copyOfRange(status, 23, 25))};
        StringBuilder reply = new StringBuilder();
        for (String string : strings) {
            reply.append('\u0002').append(string).append("\u0003\r\n");
        }
        return reply.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private synchronized void print(String data) {
        printed.write(data.getBytes(StandardCharsets.ISO_8859_1), 0, data.length());
    }
}
