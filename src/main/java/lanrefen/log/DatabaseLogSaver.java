package lanrefen.log;

import lanrefen.util.DatabaseConnection;
import lanrefen.util.Triple;

import java.util.Date;
import java.util.List;

/**
 * Database log saver.<br>
 * <br>
 * Saves the bot's log in a database table.
 */
public final class DatabaseLogSaver implements BotLogSaver {

	/* ***********************************************************************
	 * FIELDS
	 * ***********************************************************************
	 */
	
	private DatabaseConnection database;
	private String tablePrefix;
	public static final int MAX_MESSAGE_LENGTH = 99;

	
	/* ***********************************************************************
	 * CONSTRUCTOR
	 * ***********************************************************************
	 */
	
	/**
	 * DatabaseLogSaver constructor.
	 * @param database The DatabaseConnection.
	 * @param tablePrefix The table prefix.
	 */
	public DatabaseLogSaver(DatabaseConnection database, String tablePrefix) {
		super();
		this.database = database;
		this.tablePrefix = tablePrefix;
	}	
	
	
	/* ***********************************************************************
	 * PUBLIC METHODS
	 * ***********************************************************************
	 */	
	
	/**
	 * Saves the log of a particular session in a database table.
	 * This method is synchronized on the <code>messagesList</code> passed as
	 * argument, you are advised to divide as much as possible the sub-lists
	 * for performance optimization.
	 * @param userAccount The user account.
	 * @param messagesList The session list.
	 * @return true if successful, false otherwise.
	 */
	public boolean saveMessagesList(
		Comparable<?> userAccount,
		List<Triple<String, String, Long>> messagesList
	) {
		synchronized (messagesList) {
			if (messagesList.isEmpty()) return true;

			try {
				for (Triple<String, String, Long> triple: messagesList) {
					this.database.executeUpdate(
						"INSERT INTO " + this.tablePrefix + "message_log " +
						"(	user_account, user_message, bot_answer, date	) " +
						"VALUES	(	'" + this.purgeString(userAccount.toString()) + "', " +
						"			'" + this.purgeString(triple.first) + "', " +
						"			'" + this.purgeString(triple.second) + "',	" +
						"			'" + DATE_FORMAT.format(new Date(triple.third)) + "'	);"
					);
				}
				return true;
			} catch (Exception e) {				
				e.printStackTrace();
				return false;
			}
		}
	}	

	
	/* ***********************************************************************
	 * PRIVATE METHODS
	 * ***********************************************************************
	 */
	
	private String purgeString(String string, int length) {
		return string.substring(0, Math.min(string.length(), length))
			.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	private String purgeString(String string) {
		return this.purgeString(string, MAX_MESSAGE_LENGTH);
	}

}
