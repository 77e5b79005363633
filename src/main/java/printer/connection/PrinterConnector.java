/*
 * Opens a TCP connection to the stored host and port and returns it inside a DpiHolder. The
 * constructor only stores host and port. connect resolves the host, connects a new Socket with a
 * timeout, and turns any I/O failure into a PrinterException that escapes unchecked.
 */
package printer.connection;

import app.printer2.DpiHolder;
import printer.option.ConnectOption;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class PrinterConnector {
    public int port;
    public String host;

    public PrinterConnector(String host, int port, ConnectOption[] connectOption) {
        this.port = port;
        this.host = host;
    }

    public DpiHolder connect() {
        try {
            try {
                DpiHolder dh = new DpiHolder(1);
                InetAddress inetAddress = InetAddress.getByName(this.host);
                InetSocketAddress inetSocketAddress = new InetSocketAddress(inetAddress, this.port);

                dh.socket = new Socket();

                Socket socket = dh.socket;

                if (socket.isConnected()) {
                    socket.close();
                }

                // Blocks for at most 15000 ms (15 seconds); a timeout raises
                // SocketTimeoutException, an IOException, so it becomes a PrinterException.
                socket.connect(inetSocketAddress, 15000);
                return dh;
            } catch (IOException e) {
                throw new PrinterException(e.getMessage());
            }
        } catch (Throwable t) {
            // Rethrows the checked PrinterException without a throws clause, so callers must catch
            // Exception or Throwable to handle it.
            throw sneakyThrow(t);
        }
    }

    public PrinterConnector() {}

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
