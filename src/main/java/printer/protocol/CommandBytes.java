/*
 * Command strings for model 0; PrinterCommandSet sends cut and formFeed from here.
 */
package printer.protocol;

public abstract class CommandBytes {
    public static final String[] modelCodes = new String[]{"SH", "H8", "C"};
    public static final String statusRequest = new String(new byte[]{27, 104});
    public static final String cut = new String(new byte[]{27, 86});
    public static final String formFeed = new String(new byte[]{12});
}
