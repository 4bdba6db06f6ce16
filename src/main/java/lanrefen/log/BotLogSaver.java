package lanrefen.log;

import lanrefen.util.Triple;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Interface for the objects managing the bot's log.<br>
 * <br>
 * A <code>BotLogSaver</code> saves the log for a particular user in a certain
 * manner.
 */
public interface BotLogSaver {

	/**
	 * Standard <code>SimpleDateFormat</code> for log time.<br>
	 * Its formatting is synchronized, as the savers of different sessions share it.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}
	};
	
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
