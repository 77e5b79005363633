/*
 * Declares the cut, form-feed and reset operations that printer command implementations provide.
 */
package printer.command;

public interface PrinterCommands {
	
	public void cut();

	public void formFeed();
 
	public void reset(); 
}
