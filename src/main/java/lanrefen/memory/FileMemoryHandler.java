package lanrefen.memory;

import lanrefen.util.LevelDirectories;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * File memory handler.<br>
 * <br>
 * Loads and saves the bot's long term memory saved in a .txt file.
 */
public final class FileMemoryHandler extends LevelDirectories
implements BotMemoryHandler {

	/* ***********************************************************************
	 * CONSTRUCTOR
	 * ***********************************************************************
	 */
	
	/**
	 * FileMemoryHandler constructor.
	 * @param directoryName The root directory.
	 * @param level The number of levels.
	 */
	public FileMemoryHandler(String directoryName, int level)
	{super(directoryName, level);}
	
	/**
	 * FileMemoryHandler constructor.<br>
	 * Only one level.
	 * @param directoryName The root directory.
	 */
	public FileMemoryHandler(String directoryName)
	{super(directoryName);}
	
	
	/* ***********************************************************************
	 * PUBLIC METHODS
	 * ***********************************************************************
	 */

	/**
	 * Loads the <code>Hashtable</code> containing the bot's memory items for the
	 * user specified by <code>userAccount</code> saved in a .txt file.
	 * @param userAccount The user account.
	 * @return The user's memory item <code>Hashtable</code> (empty if load was
	 *         unsuccessful).
	 */
	public final Hashtable<String, String> getMemoryTable(String userAccount) {
		Hashtable<String, String> memoryTable =
			new Hashtable<String, String>();

		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		try {
			fileReader = new FileReader(
				this.findDirectoriesPath(userAccount) + "/" + userAccount
				+ ".txt"
			);
			bufferedReader = new BufferedReader(fileReader);
		} catch (Exception e) {
			return memoryTable;
		}
		
		try {
			String readLine = bufferedReader.readLine();
			while (readLine != null) {			
				StringTokenizer st = new StringTokenizer(readLine, "\t");
				if (st.countTokens() == 2) {
					String itemName = st.nextToken();
					String itemValue = st.nextToken();
					memoryTable.put(itemName, itemValue);
				}
				
				readLine = bufferedReader.readLine();
			}
		} catch (IOException e1) {			
			e1.printStackTrace();
			return memoryTable;
		}
		finally
		{
			try {
				fileReader.close();	
			} catch (IOException e) {				
				e.printStackTrace();
			}
		}
		
		return memoryTable;
	}

	/**
	 * Saves in a .txt file the set of memory items for the user specified by
	 * <code>userAccount</code>.
	 * @param userAccount The user account.
	 * @param memoryTable The user's memory item map.
	 * @return true if successful, false otherwise.
	 */
	public final boolean setMemoryTable(String userAccount, Hashtable<String, String> memoryTable) {	

		if (memoryTable.isEmpty()) return true;
		
		String path = this.findDirectoriesPath(userAccount);
		
		File dirs = new File(path);
		if (!dirs.exists()) {
			boolean creationSuccessful =
				this.createDirectoriesPath(userAccount);
			if (!creationSuccessful) return false;
		}

		FileWriter fileWriter = null;
		PrintWriter printWriter = null;
		try {			
			fileWriter = new FileWriter(
				path + "/" + userAccount + ".txt"
			);
			printWriter = new PrintWriter(fileWriter);
		} catch (Exception e) {		
			e.printStackTrace();
			return false;
		}
		
		int itemSaved = 0;
		Set<Map.Entry<String, String>> memorySet = memoryTable.entrySet();
		for (Map.Entry<String, String> memoryEntry: memorySet) {

			if (memoryEntry.getValue() != null && !"".equals(memoryEntry.getValue())) {
				printWriter.print(
					memoryEntry.getKey() + "\t" + memoryEntry.getValue()
				);
			}
			
			itemSaved++;
			if (itemSaved < memoryTable.size())
				printWriter.print("\n");
		}
		
		// checkError flushes the items and tells whether a write failed; so does a failed close.
		boolean written = !printWriter.checkError();
		try {
			fileWriter.close();
		} catch (IOException e) {		
			e.printStackTrace();
			return false;
		}
		
		return written;
	}
	
}
