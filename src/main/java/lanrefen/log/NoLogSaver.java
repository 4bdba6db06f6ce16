package lanrefen.log;

import lanrefen.util.Triple;

import java.util.List;

/**
 * No log saver.<br>
 * <br>
 * Does not save any log at all.
 */
public final class NoLogSaver implements BotLogSaver {
	
	/* ***********************************************************************
	 * FIELDS
	 * ***********************************************************************
	 */
	
	public static final NoLogSaver standardSaver = new NoLogSaver();	
	
	
	/* ***********************************************************************
	 * CONSTRUCTOR
	 * ***********************************************************************
	 */	
	
	private NoLogSaver() {}

	
	/* ***********************************************************************
	 * PUBLIC METHODS
	 * ***********************************************************************
	 */
	
	/**
	 * Always returns <code>true</code>.
	 * @param userAccount The user account.
	 * @param messagesList The session list.
	 * @return true.
	 */
	public boolean saveMessagesList(
		Comparable<?> userAccount,
		List<Triple<String, String, Long>> messagesList
	) {
		return true;
	}

}
