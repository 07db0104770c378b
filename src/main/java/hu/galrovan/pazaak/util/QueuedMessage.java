/*
 * Holds a title, message text and disconnect flag together as one item.
 */
package hu.galrovan.pazaak.util;

public class QueuedMessage {
	
	public QueuedMessage(String title, String message, boolean disconnect) {
		this.title = title;
		this.message = message;
		this.disconnect = disconnect;
	}  
	
	public String title;
	public String message;
	public boolean disconnect;

}
