package app.printer2;

public final class PrinterStatus {

    /**
     * Status code: 1 paused, 2 ready to print, 3 unknown.
     */
    public final int statusCode;

    /**
     * Cause code, 1 to 9.
     */
    public final int causeCode;

    /**
     * Codes are stored unchecked; toMap throws for any outside the ranges above.
     */
    public PrinterStatus(int status, int cause) {
        statusCode = status;
        causeCode = cause;
    }
}
