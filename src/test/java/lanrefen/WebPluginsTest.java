/*
 * Tests three plugins called from CML answers. There, an answer text of the form *class(args)*
 * runs the plugin with arguments taken from request parameters (@name@) or regex groups ($n$).
 * Each test builds a robot from inline rules through CMLRobotTest.robot and compares exact
 * answers, including the bracketed error texts a plugin returns in place of a result.
 */
package lanrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/**
 * The web plugins: RSSPlugin on a feed among the test data, YouTubePlugin and DeepSearchPlugin
 * through the stand-in web server of stubs/, which the JVM's proxy setting points them at.
 */
class WebPluginsTest {

	@Test
	void rssPlugin() throws Exception {
		// The first rule passes only the feed, and the second adds a type word from the question.
		// Giving no type yields the same answer as "title".
		CMLRobot robot = CMLRobotTest.robot("<rule regexp=\"^news$\"><answer text=\"*lanrefen.plugin.RSSPlugin(@feed@)*\"/></rule>"
				+ "<rule regexp=\"^news (\\w+)\"><answer text=\"*lanrefen.plugin.RSSPlugin(@feed@,$1$)*\"/></rule>");
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		// @feed@ is filled from this parameters table, here with the URL of feed.xml resolved
		// beside this class on the classpath.
		parameters.put("feed", getClass().getResource("feed.xml").toString());
		assertEquals("Robots learn to chat", robot.getAnswer("ann", "news", parameters));
		assertEquals("Robots learn to chat", robot.getAnswer("ann", "news title", parameters));
		assertEquals("http://news.example/robots", robot.getAnswer("ann", "news link", parameters));
		assertEquals("A chatbot answered every question.", robot.getAnswer("ann", "news description", parameters));
		// An unaccepted type is reported in the answer text, quoting the type given, rather than
		// thrown.
		assertEquals("[ *RSSPlugin*: invalid parameters \"type\" (\"date\")! ]", robot.getAnswer("ann", "news date", parameters));
		parameters.put("feed", getClass().getResource("untold.xml").toString());
		// For untold.xml the description comes back empty rather than as an error text.
		assertEquals("", robot.getAnswer("ann", "news description", parameters));
		parameters.put("feed", "file:/no/such/feed.xml");
		// A file URL that does not exist fails at connection, and the error text quotes the URL.
		assertEquals("[ *RSSPlugin*: error in feed connection (\"file:/no/such/feed.xml\")! ]", robot.getAnswer("ann", "news", parameters));
	}

	@Test
	void youTubePlugin() throws Exception {
		CMLRobot robot = CMLRobotTest.robot("<rule regexp=\"^video (\\w+) (\\w+)\"><answer text=\"*lanrefen.plugin.YouTubePlugin($1$,$2$)*\"/></rule>");
		// Each answer depends on an HTTP request the plugin makes. "views" is not an accepted
		// type, and the id "unknown" yields the retrieval error.
		assertEquals("Never Gonna Give You Up", robot.getAnswer("ann", "video dQw4w9WgXcQ title"));
		assertEquals("213", robot.getAnswer("ann", "video dQw4w9WgXcQ duration"));
		assertEquals("music, pop, eighties", robot.getAnswer("ann", "video dQw4w9WgXcQ keywords"));
		assertEquals("[ *YouTubePlugin*: invalid parameters \"type\"! ]", robot.getAnswer("ann", "video dQw4w9WgXcQ views"));
		assertEquals("[ *YouTubePlugin*: error in retriving informations! ]", robot.getAnswer("ann", "video unknown title"));
	}

	@Test
	void deepSearchPlugin() throws Exception {
		// The rule holds two answers. When the plugin gives nothing usable for "deepest lake", the
		// test expects the LOW priority answer instead.
		CMLRobot robot = CMLRobotTest.robot("<rule regexp=\"^what is the (.+)\"><answer text=\"*lanrefen.plugin.DeepSearchPlugin($1$)*\"/>"
				+ "<answer text=\"I don't know.\" priority=\"LOW\"/></rule>");
		assertEquals("Mount Everest is the highest mountain above sea level.", robot.getAnswer("ann", "what is the highest mountain"));
		assertEquals("I don't know.", robot.getAnswer("ann", "what is the deepest lake"));
	}
}
