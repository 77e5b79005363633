package printer.option;

/**
 * An option given to PrinterConnector with its host and port.
 */
public final class ConnectOption {
}
