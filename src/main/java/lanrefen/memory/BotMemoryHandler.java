package lanrefen.memory;

import java.util.Hashtable;

/**
 * Interface for the objects managing the bot's long term memory.<br>
 * <br>
 * A <code>BotMemoryHandler</code> is responsible for loading and
 * saving the memory table for a particular user.
 */
public interface BotMemoryHandler {

	/**
	 * Loads the map associated with a given user's memory items.
	 * @param userAccount The user account.
	 * @return The memory item map (empty if load was unsuccessful).
	 */
	Hashtable<String, String> getMemoryTable(String userAccount);
		
	/**
	 * Saves a memory map associated with a given user's memory items.
	 * @param userAccount The user account.
	 * @param memoryTable The user's memory item map.
	 * @return true if successful, false otherwise.
	 */
	boolean setMemoryTable(
		String userAccount, Hashtable<String, String> memoryTable
	);
		
}
