/*
 * Feeds CML through the factory into robots and checks the text and flags of their answers:
 * category references, random choices, captured groups, parameters, refusals, chained and nested
 * rules, priorities, scripts, forced replies and output filters. Each test builds its own robot
 * with robot(), which puts the fragment between HEAD and a closing tag, so every robot has the
 * unknown emotion and the UNKNOWN category that the factory requires.
 */
package lanrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.junit.jupiter.api.Test;

import lanrefen.filter.AndFilter;
import lanrefen.filter.ErrorFilter;
import lanrefen.filter.FlipStyleFilter;
import lanrefen.filter.LowerCaseStyleFilter;
import lanrefen.filter.NumberStyleFilter;
import lanrefen.filter.PsychoStyleFilter;
import lanrefen.filter.UpperCaseStyleFilter;

/**
 * Chatting with a robot built from CML by the factory.
 */
class CMLRobotTest {

	/**
	 * Leaves the cml element open, so a fragment and "</cml>" must follow.
	 */
	static final String HEAD = "<cml><emotion name=\"unknown\"/><category name=\"UNKNOWN\"><answer text=\"What?\"/></category>";

	/**
	 * Static and package-visible so ConditionsTest and PluginsTest build their robots the same
	 * way.
	 */
	static CMLRobot robot(String cml) throws CMLDatabaseException {
		return new CMLRobot(CMLDatabaseFactory.create(new StringReader(HEAD + cml + "</cml>")));
	}

	@Test
	void chat() throws Exception {
		// "^%greet%" puts a capital on the first letter of the phrase picked from greet. "[[Nice
		// day|Good day]]" picks one of the choices at random, and the empty choice shown below is
		// also possible.
		CMLRobot robot = robot(
				"<category name=\"greet\"><answer text=\"hello\"/><answer text=\"hi\"/></category>"
				+ "<rule regexp=\"^hello\" mood=\"glad\"><answer text=\"^%greet%, %USER_ACCOUNT%! [[Nice day|Good day]]\" tone=\"warm\"/></rule>"
				+ "<rule regexp=\"my name is (\\w+)\"><answer text=\"Hi $1$, you said: %USER_MESSAGE%\"/></rule>"
				+ "<rule regexp=\"^go( now)?$\"><answer text=\"going$1$\"/></rule>"
				+ "<rule regexp=\"body\"><answer>from the body</answer></rule>"
				+ "<rule regexp=\"weather\"><answer text=\"It is @weather@\"/></rule>"
				+ "<rule regexp=\"secret\"><answer text=\"No.\" refused=\"true\"/></rule>"
				+ "<rule regexp=\"knock\" name=\"knock\"><answer text=\"Who's there?\"/></rule>"
				+ "<rule regexp=\".+\" before=\"knock\"><answer text=\"$0$ who?\"/></rule>"
				+ "<rule regexp=\"order\" priority=\"LOW\"><answer text=\"low\"/></rule>"
				+ "<rule regexp=\"order\" priority=\"HIGH\"><answer text=\"high\"/>"
				+ "<rule regexp=\"again\"><answer text=\"inner\"/></rule></rule>");
		Set<String> seen = new HashSet<String>();
		// 200 draws make sure all 2 × 3 = 6 combinations appear. A combination drawn with chance
		// 1/6 is missed in all draws with probability (5/6)^200, about 1e-16.
		for (int i = 0; i < 200; i++) {
			CMLRobotAnswer answer = robot.getRobotAnswer("ann", "hello");
			seen.add(answer.getAnswerText());
			assertEquals("glad", answer.getAttributeValue("mood"));
			assertEquals("warm", answer.getAttributeValue("tone"));
			assertFalse(answer.isUnknown());
		}
		// an inner category also holds an empty answer after its last one
		assertEquals(Set.of("Hello, ann! Nice day", "Hello, ann! Good day", "Hello, ann! ",
				"Hi, ann! Nice day", "Hi, ann! Good day", "Hi, ann! "), seen);
		// $1$ is the first captured group and %USER_MESSAGE% is the whole message.
		assertEquals("Hi Bob, you said: my name is Bob", robot.getAnswer("ann", "my name is Bob"));
		// The optional group does not take part in the match, so $1$ becomes empty.
		assertEquals("going", robot.getAnswer("ann", "go"));
		assertEquals("from the body", robot.getAnswer("ann", "body"));
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("weather", "sunny");
		// @weather@ is read from the parameters passed with this call.
		assertEquals("It is sunny", robot.getAnswer("ann", "weather", parameters));
		assertTrue(robot.getRobotAnswer("ann", "secret").isRefused());
		assertEquals("Who's there?", robot.getAnswer("ann", "knock"));
		// This rule is reached only right after "knock"; $0$ is the whole match.
		assertEquals("Boo who?", robot.getAnswer("ann", "Boo"));
		// The same message no longer follows "knock", so the UNKNOWN answer is given.
		assertEquals("What?", robot.getAnswer("ann", "Boo"));
		assertTrue(robot.getRobotAnswer("ann", "Boo").isUnknown());
		// Two rules share a regexp, and the HIGH one wins over the LOW one.
		assertEquals("high", robot.getAnswer("ann", "order"));
		// The nested rule matches only right after its parent has answered, so a second "again"
		// falls to UNKNOWN.
		assertEquals("inner", robot.getAnswer("ann", "again"));
		assertEquals("What?", robot.getAnswer("ann", "again"));
		// No rule matches this message, yet the answer starts with "[ lanrefen" instead of the
		// UNKNOWN phrase.
		assertTrue(robot.getAnswer("ann", "tell me about_engine").startsWith("[ lanrefen"));
		// no answer when no phrase of UNKNOWN is available
		robot = new CMLRobot(CMLDatabaseFactory.create(new StringReader("<cml><emotion name=\"unknown\"/><memory name=\"m\"/>"
				+ "<category name=\"UNKNOWN\"><answer text=\"#m#\"/></category><rule regexp=\"a\"><answer text=\"a\"/></rule></cml>")));
		// The only UNKNOWN phrase refers to memory item m, which has no value, so no answer is
		// given and null is returned.
		assertNull(robot.getAnswer("ann", "b"));
	}

	@Test
	void scriptAnswer() throws Exception {
		CMLRobot robot = robot("<rule regexp=\"add (\\d+) and (\\d+)\"><answer script=\"$1$ * 10 + $2$\"/></rule>"
				+ "<rule regexp=\"fixed\"><answer script=\"'con' + 'stant'\"/></rule>"
				+ "<rule regexp=\"bad\"><answer script=\"$0$ +\"/></rule>"
				+ "<rule regexp=\"quiet\"><answer script=\"var x = 1;\"/></rule>");
		// The groups are put into the script before it is evaluated: 4 * 10 + 2 gives 42.
		assertEquals("42", robot.getAnswer("ann", "add 4 and 2"));
		assertEquals("constant", robot.getAnswer("ann", "fixed"));
		// A script with a syntax error gives a bracketed error text, not an exception.
		assertTrue(robot.getAnswer("ann", "bad").startsWith("[ <CML.ScriptToken>: error in script"));
		// A script that yields no value gives an empty answer.
		assertEquals("", robot.getAnswer("ann", "quiet"));
	}

	@Test
	void overrideReply() throws Exception {
		// A forced reply is set for one user and used once: another user is not affected, and the
		// same user's next answer is normal again.
		CMLRobot robot = robot("<rule regexp=\"hi\"><answer text=\"hello\"/></rule>");
		robot.overrideReply("ann", "forced");
		assertEquals("hello", robot.getAnswer("bob", "hi"));
		CMLRobotAnswer answer = robot.getRobotAnswer("ann", "hi");
		assertEquals("forced", answer.getAnswerText());
		assertTrue(answer.isOverrided());
		assertEquals("hello", robot.getAnswer("ann", "hi"));
		robot.overrideReply("ann", "forced");
		// Removing a forced reply before it is used restores the normal answer.
		robot.removeOverridedReply("ann");
		assertEquals("hello", robot.getAnswer("ann", "hi"));
	}

	@Test
	void answerFromCategory() throws Exception {
		CMLRobot robot = robot("<category name=\"bye\"><answer text=\"bye @who@\"/></category>"
				+ "<rule regexp=\"hi\"><answer text=\"hello\"/></rule>");
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("who", "ann");
		// A category is asked for by name, with no message; a name that does not exist gives null.
		assertEquals("bye ann", robot.getAnswerFromCategory("bye", parameters));
		assertEquals("What?", robot.getAnswerFromCategory("UNKNOWN"));
		assertNull(robot.getAnswerFromCategory("none"));
	}

	@Test
	void filters() throws Exception {
		CMLRobot robot = robot("<rule regexp=\"hi\"><answer text=\"Hello World 1\"/></rule>"
				+ "<rule regexp=\"typo\"><answer text=\"asta a\u00e9a\"/></rule>");
		robot.setFilter(new UpperCaseStyleFilter());
		assertEquals("HELLO WORLD 1", robot.getAnswer("ann", "hi"));
		robot.setFilter(new LowerCaseStyleFilter());
		assertEquals("hello world 1", robot.getAnswer("ann", "hi"));
		robot.overrideReply("ann", "Forced");
		// Filters apply to forced replies too, so "Forced" comes out in lower case.
		assertEquals("forced", robot.getAnswer("ann", "hi"));
		robot.setFilter(new AndFilter(new UpperCaseStyleFilter(), new LowerCaseStyleFilter()));
		// The result is what applying the upper-case filter and then the lower-case one gives.
		assertEquals("hello world 1", robot.getAnswer("ann", "hi"));
		robot.setFilter(new NumberStyleFilter());
		// Letters are swapped for digits (e→3, o→0), and the existing digit stays.
		assertEquals("H3ll0 W0rld 1", robot.getAnswer("ann", "hi"));
		robot.setFilter(new FlipStyleFilter());
		assertEquals("1 pl\u0279o\u028D oll\u01DD\u0265", robot.getAnswer("ann", "hi"));
		robot.setFilter(new PsychoStyleFilter());
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < 10; i++)
			seen.add(robot.getAnswer("ann", "hi"));
		// The output changes at random but keeps the 13 characters of "Hello World 1".
		assertTrue(seen.size() > 1);
		for (String answer : seen)
			assertEquals(13, answer.length());
		// Every letter between two letters, and no other character, is mistyped.
		robot.setFilter(new ErrorFilter(0.5f));
		// A '-' in the mask marks a position that must differ from the source; every other
		// position must be equal.
		String typed = robot.getAnswer("ann", "hi");
		for (int i = 0; i < typed.length(); i++)
			assertEquals("H---o W---d 1".charAt(i) != '-', "Hello World 1".charAt(i) == typed.charAt(i), typed);
		// an s becomes a key next to s, a t one next to t; a letter not on the keyboard map stays
		robot.setFilter(new ErrorFilter(0.9f));
		typed = robot.getAnswer("ann", "typo");
		assertTrue(typed.matches("a[awedxz][rfgy]a a\u00e9a"), typed);
		// With no filter the plain answer comes back.
		robot.removeFilter();
		assertEquals("Hello World 1", robot.getAnswer("ann", "hi"));
	}
}
