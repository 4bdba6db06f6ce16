package lanrefen.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * La classe <code>ScanDirectory</code> supporta i metodi di ricerca di file
 * con nome particolare all'interno di una directory base e delle sue subdirectory.
 * <br>
 * La scelta dei file da utilizzare va stabilita nel costruttore {@link #ScanDirectory(String, String)}
 * tramite un'espressione regolare, cercata nel nome del file senza distinzione
 * tra maiuscole e minuscole.
 * 
 **/
public final class ScanDirectory implements FilenameFilter
{
	// lista dei file contenuti nella directory base
	private File[] list;
	// Attributi
	protected final Pattern pattern;
	
	/**
	 * Costruisce un oggetto <code>ScanDirectory</code> che effettua una ricerca del tipo
	 * <code>deepScan(new File(directoryBase), regexp)</code>.
	 * @param directoryBase
	 * @param regexp
	 **/
	public ScanDirectory(String directoryBase, String regexp)
	{
		this(new File(directoryBase), regexp);
	}
	
	/**
	 * Costruisce un oggetto <code>ScanDirectory</code> che effettua una ricerca
	 * all'interno di <code>directoryBase</code> e di ogni sua subdirectory con il
	 * parametro {@code regexp} specificato.
	 * <br>La lista ottenuta può contenere sia file che directory.
	 * @param directoryBase
	 * @param regexp
	 **/
	public ScanDirectory(File directoryBase, String regexp)
	{
		// find() is used below, so the pattern may match any part of the name. Anchor it with ^
		// and $ to match whole names.
		pattern = Pattern.compile(regexp, Pattern.CASE_INSENSITIVE); // spesso sarà poco case sensitive
		// The scan runs once here. Files created later are not seen by list().
		list = deepScan(directoryBase);
	}
	
	/**
	 * Esegue una ricerca in tutte le directories della directory.
	 * @param directory
	 * @param correctDirectories
	 **/
	@SuppressWarnings("null")
	private void deepScan(File directory, List<File> correctDirectories)
	{
		// listFiles returns null when the path is not a readable directory. Such a path then adds
		// nothing.
		File[] correctFiles = directory.listFiles(this);
		if(correctFiles == null)
			return;
		
		for(File file : correctFiles)
			correctDirectories.add(file);
		File[] allFiles = directory.listFiles();
		// Every subdirectory is descended into, whether or not its name matched. A matching
		// directory is both listed and scanned.
		for(File file : allFiles)
		{
			if(file.isDirectory())
				deepScan(file, correctDirectories);
		}
	}
	
	/**
	 * Ottiene la lista di file con nome validato da {@link #pattern}
	 * @param directory
	 * @return
	 **/
	private final File[] deepScan(File directory)
	{
		List<File> correctDirectories = new ArrayList<File>();
		deepScan(directory, correctDirectories);
		return correctDirectories.toArray(new File[] {});
	}
	
	/**
	 * Restitutisce la lista di file/directory trovati nella
	 * directory base e nelle sue subdirectory.
	 * @return
	 **/
	public final File[] list()
	{
		// The same array is returned on every call.
		return list;
	}
	
	@Override
	public final boolean accept(File dir, String name)
	{
		Matcher match = pattern.matcher(name);
		return match.find();
	}
	
}
