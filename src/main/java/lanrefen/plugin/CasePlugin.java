package lanrefen.plugin;

import lanrefen.User;

import java.util.Map;

/**
 * This plugin implements the treatment of the &\<case m type> tag.
 * <b>example usage:</b>
 * <pre>
 * input: &\<case "dataMining" "c"> by &\<case "john Carter">.
 * output: Datamining by John carter.
 * </pre>
 */
public final class CasePlugin implements PluginInterface{

	/**
	 * Changes the case of args[0] after trimming it. The type is case-insensitive and defaults to
	 * "c", which capitalises only the first character: "dataMining" becomes "Datamining".
	 */
	public String createPluginText(Comparable<?> userAccount, String input, Map<String,String> options,
			User user, String... args) {
		String result = args[0].trim();
		if(result.length() == 0)
			return result;
		if(args.length==1 || "c".equalsIgnoreCase(args[1])){
			result = result.toLowerCase();
			String first = result.charAt(0) + "";
			first = first.toUpperCase();
			result = first + result.substring(1);
		}else if("l".equalsIgnoreCase(args[1]))
			result = result.toLowerCase();
		else if("u".equalsIgnoreCase(args[1]))
			result = result.toUpperCase();
		return result;
	}

	public boolean isAvailable(Map<String, String> options, User user, String... args) {
		return true;
	}

}
