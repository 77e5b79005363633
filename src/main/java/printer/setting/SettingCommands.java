/*
 * Forwards a single named SGD setting write over the given connection by delegating to
 * PrinterCommands.
 */
package printer.setting;

import printer.commands.PrinterCommands;
import printer.connection.PrinterConnection;

/**
 * The SGD setting writes that PrinterCommandSet uses; PrinterCommands holds them.
 */
public final class SettingCommands {

    public static void setVariable(String name, String value, PrinterConnection connection) {
        PrinterCommands.setSetting(name, value, connection);
    }
}
