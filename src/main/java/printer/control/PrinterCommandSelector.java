package printer.control;

import printer.command.PrinterCommands;
import printer.connection.PrinterConnection;

/**
 * Command calls go to pc, which starts null and must be set before cut, formFeed or reset. Status
 * queries use pcon directly.
 */
public final class PrinterCommandSelector implements PrinterCommands {
    public final int v;
    public PrinterCommands pc;
    public final PrinterConnection pcon;

    public PrinterCommandSelector(PrinterConnection p_pcon, int v) {
        this.v = v;
        this.pc = null;
        this.pcon = p_pcon;
    }

    @Override
    public final void cut() {
            this.pc.cut();
    }

    @Override
    public final void formFeed() {
            this.pc.formFeed();
    }

    @Override
    public final void reset() {
            this.pc.reset();
    }

    public final PrinterState getStatus() {
        // Any model other than 0 is queried as model 1.
        switch (this.v) {
            case 0:
                return new PrinterState(this.pcon, 0);
            default:
                return new PrinterState(this.pcon, 1);
        }
    }
}
