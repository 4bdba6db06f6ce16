package lanrefen.stats;

import lanrefen.util.Couple;
import lanrefen.util.LevelDirectories;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

/**
 * Un'implementazione di {@link BotEventListener} che utilizza dei file per salvare
 * le conversazioni.
 *
 **/
public final class FileEventListener extends LevelDirectories implements BotEventListener
{
	
	/**
	 * Inizializza questo <code>FileEventListener</code> per salvare le conversazioni nella
	 * directory <code>directoryName</code>.
	 * @param directoryName
	 * @param level
	 * @see LevelDirectories#LevelDirectories(String, int)
	 **/
	public FileEventListener(String directoryName, int level)
	{
		// Level sets how many leading characters of the user name become nested subdirectories.
		super(directoryName, level);
	}
	
	/**
	 * Inizializza questo <code>FileEventListener</code> per salvare le conversazioni nella
	 * directory <code>directoryName</code>.
	 * @param directoryName
	 * @see LevelDirectories#LevelDirectories(String)
	 **/
	public FileEventListener(String directoryName)
	{
		super(directoryName);
	}
	
	/**
	 * Salva le conversazioni dell'utente <code>userName</code> in un file {@code userName.txt}
	 * nella cartella restituita da {@link #findDirectoriesPath(String)}
	 * (per esempio <code>directoryName/u/s/</code> con livello 2).
	 * <br>
	 * Il formato di salvataggio delle conversazioni è il seguente:<br>
	 * <pre>---[data e ora] ---
	 * 	(Q)	[messaggio dell'utente]
	 * 	(A)	[risposta]
	 * 	(Q)	[messaggio dell'utente]
	 * 	(A)	[risposta]
	 * 		:
	 * 		:
	 * </pre>
	 **/
	@Override
	public boolean saveMessagesList(String userName, List<Couple<String, String>> messagesList)
	{
		// A null list is not accepted here: isEmpty is called on it directly.
		if(messagesList.isEmpty()) // nulla da salvare, ma va ugualmente a buon fine
			return true;
		// creo il path delle directories
		String directoriesPath = findDirectoriesPath(userName);
		File directoriesFile = new File(directoriesPath);
		// Subdirectories are created only when the deepest one is missing. The base directory
		// itself is never created.
		if(!directoriesFile.exists())
		{
			boolean directoriesCreated = createDirectoriesPath(userName);
			if(!directoriesCreated)
				return false;
		}
		// creo il file dei messaggi
		FileWriter fw = null;
		PrintWriter writer = null;
		try
		{
			// The user name also becomes the file name, so it can contain separators or "..".
			File messagesFile = new File(directoriesPath+"/"+userName+".txt");
			File parentFile = messagesFile.getCanonicalFile().getParentFile();
			// This rejects any name whose file would not sit directly in the level directory, such
			// as "../x" or "a/b", by returning false.
			if(parentFile == null || !parentFile.equals(directoriesFile.getCanonicalFile()))
				return false;
			// The file is opened in append mode, so each save adds to the conversations already
			// stored.
			fw = new FileWriter(messagesFile, true);
			writer = new PrintWriter(fw);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		// Every entry starts with a newline. The file therefore ends without one, and the next
		// save appends cleanly.
		writer.print("\n---"+new Date()+" ---");
		for(Couple<String, String> msg : messagesList)
		{
			writer.print("\n\t(Q)\t"+msg.first);
			writer.print("\n\t(A)\t"+msg.second);
		}
		// checkError flushes what was written through writer and tells whether a write failed; so
		// does a failed close.
		boolean written = !writer.checkError();
		try
		{
			fw.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return written;
	}
	
}
