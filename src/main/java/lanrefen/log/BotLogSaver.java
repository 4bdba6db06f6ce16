package lanrefen.log;

import lanrefen.util.Triple;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Interface for the objects managing the bot's log.<br>
 * <br>
 * A <code>BotLogSaver</code> saves the log for a particular user in a certain
 * manner.
 */
public interface BotLogSaver {

	/** Standard <code>SimpleDateFormat</code> for log time.<br> */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
	
	/**
	 * Saves the log of the given conversation.
	 * @param userAccount The user account.
	 * @param messagesList The session list.
	 * @return true if successful, false otherwise.
	 */
	boolean saveMessagesList(
		Comparable<?> userAccount,
		List<Triple<String, String, Long>> messagesList
	);		
		
}
