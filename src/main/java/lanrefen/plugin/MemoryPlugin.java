package lanrefen.plugin;

import lanrefen.User;

import java.util.Hashtable;
import java.util.Map;

/**
 * This plugin implements the treatment of the &\<mem name value> tag.
 * <b>first parameter</b>: the name of the remember element
 * <b>second parameter</b>: the value that you want to save in the memory
 * (if this parameter is not specified, than this function returns the value of the above
 * saved in the memory with the name of the first parameter)
 * <b>example usage:</b>
 * <pre>
 * input: Peccato che io non mi ricordi del vostro nome...
 * output: Allora mi nominer√≤ per voi, il vostro nome sar√† Botto! Vorrei memorizzare
 * il vostro nome.
 * input: Bene, ora il mio nome √® &\<mem "name">, potete usare il mio nome.
 * output: Bene, ora il mio nome √® Botto, potete usare il mio nome.
 * </pre>
 */
public final class MemoryPlugin implements PluginInterface{

	/**
	 * Static, so one table is shared by every instance and every account, and it is not written
	 * out when a plugin is serialised.
	 */
	private static Hashtable<String, String> memory = new Hashtable<String, String>();

	/**
	 * With one argument, reads the stored value. With two, stores the value and echoes it. Any
	 * other count returns error text.
	 */
	public String createPluginText(Comparable<?> userAccount, String input, Map<String,String> options,
			User user, String... args) {
		if(args.length == 1){
			// Prefixing the account and a tab keeps the same item name separate for each
			// interlocutor.
			String itemValue = memory.get(userAccount+"\t"+args[0]);
			if(itemValue != null)
				return itemValue;
			return "[ *MemoryPlugin*: cannot find the item \""+args[0]+"\" in the memory ]";
		} else if(args.length == 2){
			memory.put(userAccount+"\t"+args[0], args[1]);
			return args[1];
		}
		return "[ *MemoryPlugin*: wrong parameters list ]";
	}

	public boolean isAvailable(Map<String, String> options, User user, String... args) {
		return true;
	}

}
