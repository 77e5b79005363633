/*
 * Immutable holder of a single int kind, fixed once by the constructor.
 */
package support;

/**
 * Holder whose kind tells what it stands for: PrinterPlugin.getInstance keeps one of kind 4 in the
 * loader's handle, which getLibraryFile requires; PrinterPlugin(int) keeps kinds 2 and 1.
 */
public final class ExecutorHolder {
    public final int kind;

    public ExecutorHolder(int kind) {
        this.kind = kind;
    }
}
