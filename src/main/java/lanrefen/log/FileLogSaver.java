package lanrefen.log;

import lanrefen.util.LevelDirectories;
import lanrefen.util.Triple;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

/**
 * File log saver.<br>
 * <br>
 * Saves the bot's log in .txt files.
 */
public final class FileLogSaver extends LevelDirectories
implements BotLogSaver {

	/* ***********************************************************************
	 * CONSTRUCTOR
	 * ***********************************************************************
	 */
	
	/**
	 * FileLogSaver constructor.
	 * @param directoryName The root directory.
	 * @param level The number of levels.
	 */
	public FileLogSaver(String directoryName, int level)
	{super(directoryName, level);}	
	
	/**
	 * FileLogSaver constructor.<br>
	 * Only one level.
	 * @param directoryName The root directory.
	 */
	public FileLogSaver(String directoryName)
	{super(directoryName);}	
	
	
	/* ***********************************************************************
	 * PUBLIC METHODS
	 * ***********************************************************************
	 */	
	
	/**
	 * Saves the log of a particular session in a .txt file.
	 * @param userAccount The user account.
	 * @param messagesList The session list.
	 * @return true if successful, false otherwise.
	 */
	public boolean saveMessagesList(
		Comparable<?> userAccount,
		List<Triple<String, String, Long>> messagesList
	) {
		if (messagesList.isEmpty()) return true;
		
		String account = userAccount.toString();
		String path = this.findDirectoriesPath(account);
		
		File dirs = new File(path);
		if (!dirs.exists()) {
			boolean creationSuccessful =
				this.createDirectoriesPath(account);
			if (!creationSuccessful) return false;
		}
		
		FileWriter fileWriter = null;
		PrintWriter printWriter = null;
		try {
			fileWriter = new FileWriter(
				path + "/" + userAccount + ".txt", true
			);
			printWriter = new PrintWriter(fileWriter);
		} catch (Exception e) {		
			e.printStackTrace();
			return false;
		}
		
		printWriter.print(
			"\n--- Session saved on: " + new Date() + " ---"
		);
		for (Triple<String, String, Long> triple: messagesList) {
			printWriter.print(
				"\n(" + DATE_FORMAT.format(new Date(triple.third)) + ")"
			);
			printWriter.print("\n\t(Q)\t" + triple.first );
			printWriter.print("\n\t(A)\t" + triple.second );
		}

		// checkError flushes the text and tells whether a write failed; so does a failed close.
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
