package lanrefen.memory;

import lanrefen.util.DatabaseConnection;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Database memory handler.<br>
 * <br>
 * Loads and saves the bot's long term memory saved in a database table. 
 */
public final class DatabaseMemoryHandler implements BotMemoryHandler {

	/* ***********************************************************************
	 * FIELDS
	 * ***********************************************************************
	 */
	
	private DatabaseConnection database;
	private String tablePrefix;
	public static final int ITEM_NAME_INDEX = 2;
	public static final int ITEM_VALUE_INDEX = 3;

	
	/* ***********************************************************************
	 * CONSTRUCTOR
	 * ***********************************************************************
	 */
	
	/**
	 * DatabaseMemoryHandler constructor.
	 * @param database The DatabaseConnection.
	 * @param tablePrefix The table prefix.
	 */
	public DatabaseMemoryHandler(DatabaseConnection database, String tablePrefix) {
		super();
		this.database = database;
		this.tablePrefix = tablePrefix;
	}
	
	
	/* ***********************************************************************
	 * PUBLIC METHODS
	 * ***********************************************************************
	 */
	
	/**
	 * Loads the <code>Hashtable</code> containing the bot's memory items for the
	 * user specified by <code>userAccount</code> saved in a database table.
	 * @param userAccount The user account.
	 * @return The user's memory item <code>Hashtable</code> (empty if load was
	 *         unsuccessful).
	 */
	public final Hashtable<String, String> getMemoryTable(String userAccount) {
		Hashtable<String, String> memoryTable =
			new Hashtable<String, String>();

		try {
			String[][] doubleArray =
				this.database.executeQuery(
					"SELECT" +
					"	* FROM " +
					"	" + this.tablePrefix + "memory_item " +
					"WHERE" +
					"	user_account = '" + this.purgeString(userAccount) + "'" +
					"	;"
				);
			for (String[] current: doubleArray) {
				memoryTable.put(current[ITEM_NAME_INDEX], current[ITEM_VALUE_INDEX]);
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		return memoryTable;
	}

	/**
	 * Saves in a database table set of bot's memory items for the user specified
	 * by <code>userAccount</code>.<br>
	 * This method is synchronized on the <code>memoryTable</code> passed as
	 * argument, you are advised to divide as much as possible the sub-lists
	 * for performance optimization.
	 * @param userAccount The user account.
	 * @param memoryTable The user's memory item map.
	 * @return true if successful, false otherwise.
	 */
	public final boolean setMemoryTable(String userAccount, Hashtable<String, String> memoryTable) {
		synchronized (memoryTable) {
			if (memoryTable.isEmpty()) return true;

			try {
				String account = this.purgeString(userAccount);
				Set<Map.Entry<String, String>> memorySet = memoryTable.entrySet();
				for (Map.Entry<String, String> memoryEntry: memorySet) {
					String itemName = this.purgeString(memoryEntry.getKey());
					
					if (memoryEntry.getValue() == null || "".equals(memoryEntry.getValue())) {
						this.database.executeUpdate(
							"DELETE	FROM " + this.tablePrefix + "memory_item " +
							"WHERE	user_account	= '" + account + "' AND " +
							"		item_name		= '" + itemName + "' " +
							"LIMIT 1;"
						);
						continue;
					}
					
					String itemValue = this.purgeString(memoryEntry.getValue());
					String[][] array =
						this.database.executeQuery(
							"SELECT * FROM " +
							this.tablePrefix + "memory_item " +
							"WHERE	user_account	= '" + account + "'	AND " +
							"		item_name		= '" + itemName + "'	" +
							"LIMIT 1;"
						);
					
					if (array.length == 0) {
						this.database.executeUpdate(
							"INSERT INTO " + this.tablePrefix + "memory_item " +
							"(	user_account, item_name, item_value	) " +
							"VALUES	(	'" + account + "', " +
							"			'" + itemName + "', " +
							"			'" + itemValue + "' 	);"
						);
					} else {
						this.database.executeUpdate(
							"UPDATE	" + this.tablePrefix + "memory_item " +
							"SET	item_value		= '" + itemValue + "' " +
							"WHERE	user_account	= '" + account + "' AND " +
							"		item_name		= '" + itemName + "' "
						);
					}
				}
			} catch (Exception e) {			
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}	

	
	/* ***********************************************************************
	 * PRIVATE METHODS
	 * ***********************************************************************
	 */
	
	/**
	 * Escapes backslashes and single quotes for use inside an SQL string
	 * literal.
	 */
	private String purgeString(String string) {
		if (string == null) return null;
		return string.replace("\\", "\\\\").replace("'", "\\'");
	}
	
}
