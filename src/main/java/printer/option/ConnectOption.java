package printer.option;

/**
 * An option given to PrinterConnector with its port; the connector keeps the options in its host
 * slot.
 */
public final class ConnectOption {
}
