package lanrefen.memory;

import java.util.Hashtable;

/**
 * A <code>BotMemoryHandler</code> that does not save any memory items for the
 * user accounts.
 */
public class NoMemoryHandler implements BotMemoryHandler {

	/* ***********************************************************************
	 * FIELDS
	 * ***********************************************************************
	 */
	
	public static final NoMemoryHandler standardHandler = new NoMemoryHandler();	
	
	
	/* ***********************************************************************
	 * CONSTRUCTOR
	 * ***********************************************************************
	 */
	
	private NoMemoryHandler() {}
	
	
	/* ***********************************************************************
	 * PUBLIC METHODS
	 * ***********************************************************************
	 */
	
	/**
	 * Returns an empty memory <code>Hashtable</code>.
	 * @param userAccount The user account.
	 * @return The empty memory <code>Hashtable</code>.
	 */
	public Hashtable<String, String> getMemoryTable(String userAccount) {
		return new Hashtable<String, String>();
	}

	/**
	 * Does not save any memory information.
	 * @param userAccount The user account.
	 * @param memoryTable The memory <code>Hashtable</code>.
	 * @return true.
	 */
	public boolean setMemoryTable(
		String userAccount,
		Hashtable<String, String> memoryTable
	) {
		return true;
	}		
		
		
}
