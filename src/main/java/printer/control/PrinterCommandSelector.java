package printer.control;

import printer.command.PrinterCommands;
import printer.connection.PrinterConnection;

/**
 * Command calls go to commands, which starts null and must be set before cut, formFeed or reset.
 * Status queries use connection directly.
 */
public final class PrinterCommandSelector implements PrinterCommands {
    public final int model;
    public PrinterCommands commands;
    public final PrinterConnection connection;

    public PrinterCommandSelector(PrinterConnection connection, int model) {
        this.model = model;
        this.commands = null;
        this.connection = connection;
    }

    @Override
    public final void cut() {
            this.commands.cut();
    }

    @Override
    public final void formFeed() {
            this.commands.formFeed();
    }

    @Override
    public final void reset() {
            this.commands.reset();
    }

    public final PrinterState getStatus() {
        // Any model other than 0 is queried as model 1.
        switch (this.model) {
            case 0:
                return new PrinterState(this.connection, 0);
            default:
                return new PrinterState(this.connection, 1);
        }
    }
}
