package lanrefen;

import lanrefen.plugin.PluginInterface;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Wraps a plugin class that is loaded by name once, in the constructor.
 */
final class PluginToken implements PhraseToken {

	private final String pluginName;

	private final Phrase[] pluginParameters;

	// creation of the plugin
	protected PluginInterface plugin;

	protected PluginToken(String pluginName, Phrase ... pluginParameters) {
		this.pluginName = pluginName;
		this.pluginParameters = pluginParameters;

        // "./plugin/" is resolved against the process working directory. Each token builds its own
        // class loader, so two tokens naming the same plugin get separate classes and instances.
        try {
                // Create a File object on the root of the directory containing the class file
                File file = new File("./plugin/");

                // Convert File to a URL
                URL url = file.toURI().toURL();
                URL[] urls = new URL[]{url};

                // Create a new class loader with the directory
                ClassLoader classLoader = new URLClassLoader(urls);

                // Load in the class from the plugin directory
                Class<?> pluginClass = classLoader.loadClass(pluginName);
                // Only the four checked exceptions below are caught, and each leaves plugin null.
                // A class that does not implement PluginInterface fails the cast with
                // ClassCastException, which propagates.
                plugin = (PluginInterface) pluginClass.newInstance();
        } catch (MalformedURLException e) {
                e.printStackTrace();
        } catch (InstantiationException e) {
                e.printStackTrace();
        } catch (IllegalAccessException e) {
                e.printStackTrace();
        } catch (ClassNotFoundException e) {
                e.printStackTrace();
        }
	}

	public final StringBuilder toStringBuilder(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String,String> parameters, User user, Pattern pattern, int level) {
		// plugin cannot be loaded
		if(plugin == null)
			return new StringBuilder("[ <CML.PluginToken>: cannot load the plugin \"").append(pluginName).append("\" ]");
		else {
			// Parameters are rendered through the seven-argument form, so each one starts again at
			// reference level 0.
			String[] runningParameters = new String[pluginParameters.length];
			for(int i=0; i<pluginParameters.length; i++)
				runningParameters[i] = pluginParameters[i].toStringBuilder(userAccount, userMessage, labelsMask, incompatibleLabelsMask, parameters, user, pattern).toString();
			return new StringBuilder(plugin.createPluginText(userAccount, userMessage, parameters, user, runningParameters));
		}
	}

	public final boolean isAvailable(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String, String> parameters, Pattern pattern, User user, int level) {
		// plugin cannot be loaded
		if(plugin == null)
			return false;
		else
			// check if all arguments are available (and calculates their values)
			for(int i=0; i<pluginParameters.length; i++)
				if(!pluginParameters[i].isAvailable(userAccount, userMessage, labelsMask, incompatibleLabelsMask, parameters, pattern, user, level))
					return false;

			// fill the arguments array
			String[] runningParameters = new String[pluginParameters.length];
			// Arguments are fully rendered here only so the plugin can judge availability from
			// their text; toStringBuilder renders them again. With no parameters the plugin gets
			// an empty array.
			for(int i=0; i<pluginParameters.length; i++)
				runningParameters[i] = pluginParameters[i].toStringBuilder(userAccount, userMessage, labelsMask, incompatibleLabelsMask, parameters, user, pattern).toString();
			return plugin.isAvailable(parameters, user, runningParameters);
	}
}
