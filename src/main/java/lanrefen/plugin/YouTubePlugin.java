package lanrefen.plugin;

import lanrefen.User;

import com.google.gdata.client.youtube.YouTubeService;
import com.google.gdata.data.media.mediarss.MediaKeywords;
import com.google.gdata.data.youtube.VideoEntry;
import com.google.gdata.data.youtube.YouTubeMediaGroup;

import java.net.URL;
import java.util.Map;

/**
 * This plugin implements the treatment of the &\<yt id type> tag. The parameter <b>id</b> is
 * the <i>youtube video id</i>. The optional <b>type</b> parameter represents
 * the type of information you want to extract from the video: title, duration or
 * keywords. If you don't specify it, the default one is "title".
 * <b>example usage:</b>
 * <pre>
 * input: What about this nice video? &\<yt "video1">.
 * output: What about this nice video? Star Wars.
 * </pre>
 */
public final class YouTubePlugin implements PluginInterface{

	/**
	 * Fetches the video entry for the id in args[0] and returns its title, duration or keywords.
	 * The type is case-insensitive and defaults to title. One or two arguments are required.
	 */
	public String createPluginText(Comparable<?> userAccount, String input, Map<String,String> options,
			User user, String... args) {
		if(args.length != 1 && args.length != 2)
			return "[ *YouTubePlugin*: invalid parameters format! ]";
		String videoEntryUrl = "http://gdata.youtube.com/feeds/api/videos/"+args[0];
		VideoEntry videoEntry;
		YouTubeService service;
		// Try to create a video extractor
		try {
			// A new service is created on every call. The string passed is the client application
			// name.
			service = new YouTubeService("gdataSample-YouTube-1");
		} catch (Exception e) {
			return "[ *YouTubePlugin*: error in YouTube connection! ]";
		}
		// Extract the informations from the video
		try {
			// Any failure while fetching or reading the entry falls to the catch below and returns
			// the retrieval error text.
			videoEntry = service.getEntry(new URL(videoEntryUrl), VideoEntry.class);
			YouTubeMediaGroup mediaGroup = videoEntry.getMediaGroup();
			if(args.length == 1 || "title".equalsIgnoreCase(args[1]))
				return videoEntry.getTitle().getPlainText();
			else if("duration".equalsIgnoreCase(args[1]))
				return mediaGroup.getDuration()+"";
			else if("keywords".equalsIgnoreCase(args[1])){
				StringBuilder buffer = new StringBuilder();
				MediaKeywords keywords = mediaGroup.getKeywords();
				for(String keyword : keywords.getKeywords()){
					buffer.append(keyword + ", ");
				}
				// Removes the trailing ", " separator, so keywords a and b give "a, b", and none give "".
				return buffer.length() == 0 ? "" : buffer.substring(0, buffer.length()-2);
			}
			return "[ *YouTubePlugin*: invalid parameters \"type\"! ]";
		} catch (Exception e) {
			return "[ *YouTubePlugin*: error in retriving informations! ]";
		}
	}

	public boolean isAvailable(Map<String, String> options, User user, String... args) {
		return true;
	}

}
