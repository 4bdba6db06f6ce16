package lanrefen.plugin;

import lanrefen.User;

import java.io.Serializable;
import java.util.Map;

/**
 * Plugin interface that must be implemented to extend the functionalities
 * of the CML Engine chatbot. You can use plugins for example to
 * connect to a search engine, the calendar or something that you can plant in your mind!
 */
public interface PluginInterface extends Serializable{

	/**
	 * Creates the text that replaces the plugin tag in the output response.
	 * In this method you can interact with other applications, such as a DBMS
	 * or the operating system
	 * @param userAccount the name of the account of the current interlocutor
	 * @param input the current input message
	 * @param inputTags the tags contained in the current input message
	 * @param user the user for which the plugin works
	 * @param args the parameters of the plugin tag
	 * @return the output of the plugin
	 */
	public String createPluginText(Comparable<?> userAccount, String input, Map<String,String> inputTags, User user, String ...args);

	/**
	 * Check if the CML Engine must call <i>createPluginText()</i>. You can specify domain or
	 * access restriction if needed.
	 * @param inputTags parsed tags in form &^<key>value</key>
	 * @param user the user for which the plugin works
	 * @param args the parameters of the plugin tag
	 * @return true if the plugin can be used
	 */
	public boolean isAvailable(Map<String, String> inputTags, User user, String ...args);

}
