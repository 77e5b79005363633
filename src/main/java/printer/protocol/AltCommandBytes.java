/*
 * Holds fixed control sequences as strings built from byte arrays. PrinterCommandSet turns cut,
 * formFeed and reset back into bytes with getBytes before writing them.
 */
package printer.protocol;

/**
 * Command strings for every non-zero model. The reply to statusRequest is the comma-separated text
 * that PrinterState parses.
 */
public abstract class AltCommandBytes {
    /**
     * new String(byte[]) and getBytes both use the platform default charset. Every byte here is
     * below 128, so in an ASCII-compatible charset the bytes sent match these arrays.
     */
    public static final String statusRequest = new String(new byte[]{16, 72, 83});
    public static final String cut = new String(new byte[]{16, 87, 67});
    public static final String formFeed = new String(new byte[]{16, 74, 67});
    public static final String reset = new String(new byte[]{16, 74, 82});

    static {
        new String(new byte[]{30});

        new String(new byte[]{16});
        new String(new byte[]{31});
        new String(new byte[]{16, 72, 73});

        new String(new byte[]{16, 87, 76});
        new String(new byte[]{16, 87, 82});

        new String(new byte[]{30, 88, 65, 30, 87, 68, 42, 58, 42, 46, 42, 30, 88, 90});
        new String(new byte[]{30, 88, 65, 30, 74, 85, 70, 30, 88, 90});
        new String(new byte[]{30, 88, 65, 30, 72, 90, 65, 30, 88, 90});
        new String(new byte[]{30, 88, 65, 30, 72, 87, 42, 58, 88, 88, 88, 88, 46, 81, 81, 81, 30, 88, 90});
    }
}
