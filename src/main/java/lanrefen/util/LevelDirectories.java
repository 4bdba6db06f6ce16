package lanrefen.util;

import java.io.File;

/**
 * La classe <code>LevelDirectories</code> fornisce una modalità di indicizzazione
 * di directories che può essere usata in qualunque sistema operativo provvisto
 * di una directory radice.
 * <br>Date il nome di una directory (per esempio <code>data/cmlbot</code>) questa 
 * classe suddivide ulteriormente queste cartelle a un livello {@link #level} 
 * indicato dall'utente. Questa classe può venir usata per esempio per creare
 * delle cartelle di file relativi a ogni utente, dove sono suddivisi al livello
 * 1 per ogni lettera corrispondente al nome dell'utente e il livello 2 per ogni
 * lettera seguente al primo (per creare le cartelle nel caso abbia bisogno di
 * salvare su file qualcosa). 
 * Ecco un esempio di come potrebbe essere strutturato l'albero di cartelle:<br>
 * <pre>|--- data\cmlbot\
 *		|--- s\
 *		|	|--- t\
 *		|		|--- e\
 *		|			|--- f\
 *		|				:
 *		|				:
 *		|--- u\
 *		|	|--- s\
 *		|		|--- e\
 *		|			|--- r\
 *		|				:
 *		|				:
 *		|--- f\
 *		|	|--- o\
 *		|		|--- o\
 *		|		:
 *		:
 *</pre>
 **/
public class LevelDirectories
{
	
	// il nome della cartella principale a cui si applicano i livelli
	private final String directoryName;
	// il numero fino a cui iterare
	private final int level;
	
	/**
	 * Costruisce un <code>LevelDirectories</code> impostando {@link #level} a {@code level}.
	 * @param directoryName è il nome della directory in cui si vogliono creare i livelli.
	 * Il livello inserito coincide col numero di livelli di sottodirectories da creare.
	 * @param level
	 **/
	public LevelDirectories(String directoryName, int level)
	{
		this.directoryName = directoryName;
		this.level = level;
	}
	
	/**
	 * Costruisce un <code>LevelDirectories</code> impostando {@link #level} di default
	 * a 1.
	 * @param directoryName è il nome della directory in cui si vogliono creare i livelli.
	 **/
	public LevelDirectories(String directoryName)
	{
		this(directoryName, 1);
	}
	
	/**
	 * Crea il path delle directories in cui vogliamo finire.
	 * @param codificaNomeUtente
	 * @return
	 **/
	public final String findDirectoriesPath(String codificaNomeUtente)
	{
		// Each of the first level characters adds one path segment. With "data/cmlbot", level 2
		// and "user", the path is "data/cmlbot/u/s".
		String path = directoryName;
		// Shorter names give fewer levels: "a" gives "data/cmlbot/a". An empty name or level 0
		// gives the base directory.
		for(int i=0; i<Math.min(level, codificaNomeUtente.length()); i++) // minori di level e di codificaNomeUtente.length
			path += "/"+codificaNomeUtente.charAt(i);
		return path;
	}
	
	/**
	 * Controlla che le directories esistano, se non esistono le crea (senza
	 * superdirectories).
	 * <br>In generale bisognerebbe controllare il file da cui dovremmo lavorare, ma
	 * spesso è un controllo lento; conviene controllare che esistano le directories
	 * e fare questo controllo una volta fissato il path del file.
	 * @param codificaNomeUtente
	 * @return true se la creazione va a buon fine
	 **/
	public final boolean createDirectoriesPath(String codificaNomeUtente)
	{
		String path = directoryName;
		// This must walk the same characters as findDirectoriesPath, so the created path matches
		// the one looked up.
		for(int i=0; i<Math.min(level, codificaNomeUtente.length()); i++) // minori di level e di codificaNomeUtente.length
		{
			path += "/"+codificaNomeUtente.charAt(i);
			File directories = new File(path);
			if(!directories.exists())
			{
				try
				{
					// mkdir creates one level at a time, so the base directory must already exist
					// or the first mkdir fails.
					if(!directories.mkdir())
						return false;
				}
				catch(Exception e)
				{
					return false;
				}
			} // se esiste non faccio nulla
		}
		// It is true too when there is nothing to create, e.g. an empty name.
		return true;
	}
	
}
