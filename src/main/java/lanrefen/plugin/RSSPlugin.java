package lanrefen.plugin;

import lanrefen.User;

import com.sun.syndication.feed.synd.SyndEntryImpl;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This plugin implements the treatment of the &\<rss url type> tag. It returns information
 * about the first entry of the rss feed retrieved by the URL <b>url</b>.
 * You can also choose which type of information you need, as "title", "link" or
 * "description". If you do not specify any type, the default is "title".
 * <b>example usage:</b>
 * <pre>
 * input: I read the newest news with this rss feed: &\<rss "http://feeds.example/last">
 * output: I read the newest news with this rss feed: Latest news headline.
 * </pre>
 */
public final class RSSPlugin implements PluginInterface{

	/**
	 * Downloads and parses the feed at args[0] on every call, then returns the title, link or
	 * description of its first entry. The type is case-insensitive and defaults to title.
	 */
	public String createPluginText(Comparable<?> userAccount, String input, Map<String,String> options,
			User user, String... args) {
		if(args.length != 1 && args.length != 2)
			return "[ *RSSPlugin*: invalid parameters format! ]";
		SyndFeed feed;
		// Try to create a contact with the specified feed
		try {
			URL feedUrl = new URL(args[0]);

			SyndFeedInput feedInput = new SyndFeedInput();
			XmlReader reader = new XmlReader(feedUrl);
			try {
				feed = feedInput.build(reader);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			// A bad URL, a network failure or a parse failure all end here.
			return "[ *RSSPlugin*: error in feed connection (\""+args[0]+"\")! ]";
		}
		SyndEntryImpl item;
		// Extract the informations from the feed
		@SuppressWarnings("unchecked")
		List<SyndEntryImpl> entries = feed.getEntries();
		Iterator<SyndEntryImpl> iterator = entries.iterator();
		if(iterator.hasNext()){
			item = iterator.next();
			if(args.length == 1 || "title".equalsIgnoreCase(args[1]))
				return item.getTitle();
			else if("link".equalsIgnoreCase(args[1]))
				return item.getLink();
			else if("description".equalsIgnoreCase(args[1]))
				return item.getDescription() == null ? "" : item.getDescription().getValue();
			else
				return "[ *RSSPlugin*: invalid parameters \"type\" (\""+args[1]+"\")! ]";
		}
		// Reached only when the feed has no entries.
		return "[ *RSSPlugin*: no entry in the feed (\""+args[0]+"\")! ]";
	}

	public boolean isAvailable(Map<String, String> options, User user, String... args) {
		return true;
	}

}
