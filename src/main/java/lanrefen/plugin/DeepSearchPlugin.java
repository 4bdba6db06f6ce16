package lanrefen.plugin;

import lanrefen.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This plugin implements the treatment of the &\<search text> tag.
 * The parameter represents the search query sent to the
 * {@link DeepSearchPlugin#deepSearchLink Deep Search} server; the result is the first
 * sentence found in the answer page, without markup.
 * <b>example usage:</b>
 * <pre>
 * input: I'm looking for some information on &\<search "galilei">...
 * output: I'm looking for some information on Galilei was an astronomer...
 * </pre>
 */
public final class DeepSearchPlugin implements PluginInterface{

	private static final String deepSearchLink = "http://deepsearch.example/engine/search";
	/**
	 * Lines are matched one at a time, so a span split across lines is never found. The greedy
	 * group runs to the last closing span on the line.
	 */
	private static final Pattern pattern = Pattern.compile("\\<span class=\"sent\">(.*)\\</span>");

	/**
	 * Sends args[0] as a URL-encoded query and returns the first "sent" span with its inner tags
	 * removed. Each failing stage returns its own error text.
	 */
	public String createPluginText(Comparable<?> userAccount, String input, Map<String,String> options,
			User user, String... args) {
		// Create the query
		String query;
		try {
			query = URLEncoder.encode(args[0], "UTF-8");
		} catch (Exception e) {
			return "[ *DeepSearchPlugin*: malformed query ]";
		}
		URL url;
		// Create the URL
		try {
			url = new URL (deepSearchLink+"?num=1&sql=" + query);
		} catch (Exception e) {
			return "[ *DeepSearchPlugin*: malformed url for DeepSearch server ]";
		}
		BufferedReader reader;
		// Load the page and create a connection
		try {
			URLConnection connection = url.openConnection();
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		} catch (Exception e) {
			return "[ *DeepSearchPlugin*: error while loading the search page ]";
		}
		String line;
		String answer = null;
		// Read the search page
		try{
			while ((line = reader.readLine()) != null) {
				Matcher matcher = pattern.matcher(line);
				if (matcher.find()){
					answer = matcher.group(1);
					// The reluctant pattern strips every inner tag separately instead of
					// everything between the first and the last bracket.
					answer = answer.replaceAll("\\<.*?>","");
					break;
				}
			}
			if(answer==null)	
				return "[ *DeepSearchPlugin*: cannot find the answer ]";
		}catch (Exception e) {
			return "[ *DeepSearchPlugin*: error while reading the page ]";
		}finally {
			try { reader.close(); } catch (IOException e) { }
		}
		return answer;
	}

	/**
	 * Repeats the same request as createPluginText, so an available tag fetches the page twice.
	 * Any exception means unavailable. Tags are not stripped here, since only a match matters.
	 */
	public boolean isAvailable(Map<String, String> options, User user, String... args) {
		// Create the query
		String query;
		try {
			query = URLEncoder.encode(args[0], "UTF-8");
		} catch (Exception e) {
			return false;
		}
		URL url;
		// Create the URL
		try {
			url = new URL (deepSearchLink+"?num=1&sql=" + query);
		} catch (Exception e) {
			return false;
		}
		BufferedReader reader;
		// Load the page and create a connection
		try {
			URLConnection connection = url.openConnection();
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		} catch (Exception e) {
			return false;
		}
		String line;
		String answer = null;
		// Read the search page
		try{
			while ((line = reader.readLine()) != null) {
				Matcher matcher = pattern.matcher(line);
				if (matcher.find()){
					answer = matcher.group(1);
					break;
				}
			}
			if(answer == null)
				return false;
		}catch (Exception e) {
			return false;
		}finally {
			try { reader.close(); } catch (IOException e) { }
		}
		return true;
	}

}
