package lanrefen.plugin;

import lanrefen.User;

import java.util.Map;

/**
 * This plugin implements the treatment of the &\<emtn text> tag.
 * It accepts exactly one parameter and currently returns an empty text.
 */
public final class EmotionToNumberPlugin implements PluginInterface{

	/**
	 * Accepts exactly one argument and always returns empty text. Any other count returns error
	 * text.
	 */
	public final String createPluginText(Comparable<?> userAccount, String input, Map<String,String> options,
			User user, String... args) {
		if(args.length != 1)
			return "[ *EmotionToNumberPlugin*: wrong parameters for EmotionToNumberPlugin! ]";
		args[0].trim();
		return "";
	}

	public boolean isAvailable(Map<String, String> options, User user, String... args) {
		return true;
	}

}
