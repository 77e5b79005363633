/*
 * Checked exception with a message and optional cause; PrinterConnector.connect raises it for I/O
 * failures.
 */
package printer.connection;

public class PrinterException extends Exception {

    public PrinterException(String tMsg) {
        super(tMsg);
    }

    public PrinterException(String tMsg, Throwable tThrowable) {
        super(tMsg, tThrowable);
    }

}
