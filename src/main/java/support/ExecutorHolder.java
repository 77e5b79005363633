package support;

/**
 * Holder whose kind tells what it stands for: 4 marks PrinterPlugin.getInstance's loader as set
 * up, 1 and 2 are the two holders of PrinterPlugin(int).
 */
public final class ExecutorHolder {
    public final int kind;

    public ExecutorHolder(int kind) {
        this.kind = kind;
    }
}
