/*
 * Sends cut, form-feed and reset commands to a PrinterConnection, choosing the protocol by model.
 * Model 0 uses CommandBytes, and every other value uses AltCommandBytes. For every command except
 * the model-0 reset, the string is encoded with getBytes and the whole array is written.
 */
package printer.control;

import printer.command.PrinterCommands;
import printer.connection.PrinterConnection;
import printer.protocol.AltCommandBytes;
import printer.protocol.CommandBytes;
import printer.setting.SettingCommands;

public final class PrinterCommandSet implements PrinterCommands {
    /**
     * The constructor never sets this field; it must be assigned before any command, or the write
     * throws NullPointerException.
     */
    public PrinterConnection printer;
    public final int model;

    public PrinterCommandSet(int model) {
        this.model = model;
    }

    @Override
    public final void cut() {
        switch (model) {
            case 0:
                final byte[] bytes0 = CommandBytes.cut.getBytes();
                this.printer.write(bytes0, bytes0.length);
                break;
            default:
                final byte[] bytes1 = AltCommandBytes.cut.getBytes();
                this.printer.write(bytes1, bytes1.length);
        }
    }

    @Override
    public final void formFeed() {
        switch (model) {
            case 0:
                final byte[] bytes0 = CommandBytes.formFeed.getBytes();
                this.printer.write(bytes0, bytes0.length);
                break;
            default:
                final byte[] bytes1 = AltCommandBytes.formFeed.getBytes();
                this.printer.write(bytes1, bytes1.length);
        }
    }

    @Override
    public final void reset() {
        switch (model) {
            case 0:
                // CommandBytes has no reset sequence, so model 0 resets by setting the
                // device.reset variable to an empty value through SettingCommands.
                SettingCommands.setVariable("device.reset", "", this.printer);
                break;
            default:
                final byte[] bytes1 = AltCommandBytes.reset.getBytes();
                this.printer.write(bytes1, bytes1.length);
        }
    }
}
