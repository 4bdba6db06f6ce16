/*
 * Checks how emotions, memory items, labels and check tags change which rule answers, by running
 * scripted conversations for one user and comparing each answer. Each step depends on the state
 * left by the steps before it, because chat sends every message to the same robot in turn. MOOD is
 * a fragment reused by several tests. conditionErrors checks the messages that the factory raises
 * for malformed conditions.
 */
package lanrefen;

import static org.junit.jupiter.api.Assertions.*;
import static lanrefen.CMLRobotTest.robot;

import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Emotions, memory items, labels and checks steering the answers.
 */
class ConditionsTest {

	/**
	 * joy is kept between -5 and 5 and does not decay. The "mood" rules read it: the HIGH ones
	 * fire at the maximum, at the minimum and in the BETWEEN_MIN band, the normal ones for BETWEEN
	 * and LESS, and the LOW one is the fallback.
	 */
	static final String MOOD = "<emotion name=\"joy\" minValue=\"-5\" maxValue=\"5\" decay=\"0\"/>"
			+ "<rule regexp=\"up\"><update emotion=\"joy\" value=\"+3\"/><answer text=\"up\"/></rule>"
			+ "<rule regexp=\"down\"><update emotion=\"joy\" value=\"-4\"/><answer text=\"down\"/></rule>"
			+ "<rule regexp=\"set\" emoName=\"joy\" emoValue=\"=2\"><answer text=\"set\"/></rule>"
			+ "<rule regexp=\"least\"><update emotion=\"joy\" value=\"MIN_VALUE\"/><answer text=\"least\"/></rule>"
			+ "<required emotion=\"joy\" type=\"MAX_VALUE\" value=\"0\"><rule regexp=\"mood\" priority=\"HIGH\"><answer text=\"top\"/></rule></required>"
			+ "<required emotion=\"joy\" type=\"MIN_VALUE\" value=\"0\"><rule regexp=\"mood\" priority=\"HIGH\"><answer text=\"bottom\"/></rule></required>"
			+ "<required emotion=\"joy\" type=\"BETWEEN_MIN\" min=\"2\" max=\"3\"><rule regexp=\"mood\" priority=\"HIGH\"><answer text=\"fair\"/></rule></required>"
			+ "<required emotion=\"joy\" type=\"BETWEEN\" min=\"0\" max=\"5\"><rule regexp=\"mood\"><answer text=\"good\"/></rule></required>"
			+ "<required emotion=\"joy\" type=\"LESS\" value=\"0\"><rule regexp=\"mood\"><answer text=\"bad\"/></rule></required>"
			+ "<rule regexp=\"mood\" priority=\"LOW\"><answer text=\"neutral\"/></rule>";

	/**
	 * Takes message and answer pairs; an odd count makes the last index go out of bounds. The
	 * message is the assertion's label, so a failure names the step.
	 */
	static void chat(CMLRobot robot, String... messagesAndAnswers) {
		for (int i = 0; i < messagesAndAnswers.length; i += 2)
			assertEquals(messagesAndAnswers[i + 1], robot.getAnswer("ann", messagesAndAnswers[i]), messagesAndAnswers[i]);
	}

	/**
	 * From "set", joy is 2, giving "fair". Then +3 gives 5, the maximum ("top"). Then -4 gives 1
	 * ("good"). Two more drops give -3 and then -7, which is held at -5 ("bottom"). Then up to -2,
	 * and "least" sets -5 again.
	 */
	@Test
	void emotionsSteerAnswers() throws Exception {
		chat(robot(MOOD),
				"mood", "neutral", "up", "up", "mood", "good", "down", "down", "mood", "bad",
				"set", "set", "mood", "fair", "up", "up", "mood", "top", "down", "down", "mood", "good",
				"down", "down", "down", "down", "mood", "bottom", "up", "up", "least", "least", "mood", "bottom");
	}

	/**
	 * With decay 2, the 5 set by "hit" meets ≥3 for one more message only, then "calm" is given.
	 * After three unanswered "x" messages the unknown emotion is above 1, and "temper" gives
	 * "confused".
	 */
	@Test
	void emotionsDecayAndUnknownGrows() throws Exception {
		chat(robot("<emotion name=\"anger\" decay=\"2\"/>"
				+ "<rule regexp=\"hit\"><update emotion=\"anger\" value=\"=5\"/><answer text=\"ouch\"/></rule>"
				+ "<required emotion=\"anger\" type=\"GREATER_EQUAL\" value=\"3\"><rule regexp=\"temper\"><answer text=\"angry\"/></rule></required>"
				+ "<required emotion=\"unknown\" type=\"GREATER\" value=\"1\"><rule regexp=\"temper\"><answer text=\"confused\"/></rule></required>"
				+ "<rule regexp=\"temper\" priority=\"LOW\"><answer text=\"calm\"/></rule>"),
				"hit", "ouch", "temper", "angry", "temper", "calm", "temper", "calm",
				"x", "What?", "x", "What?", "x", "What?", "temper", "confused");
	}

	/**
	 * The "thanks" check adds 5, but postponed; "mood" then finds joy at its maximum. The "please"
	 * check lowers joy by 5 back to 0, the neutral start.
	 */
	@Test
	void checkPostponedUpdatesRunWithoutRuleUpdates() throws Exception {
		chat(robot(MOOD + "<check regexp=\"thanks\"><update emotion=\"joy\" value=\"+5\" postpone=\"true\"/></check>"
				+ "<check regexp=\"please\" emoName=\"joy\" emoValue=\"-5\"/>"
				+ "<rule regexp=\"thanks|please\"><answer text=\"welcome\"/></rule>"),
				"mood", "neutral", "thanks", "welcome", "mood", "top", "please", "welcome", "mood", "neutral");
	}

	/**
	 * "RED" matches the stored "red", so EQUAL ignores case. The negated regexp requirement hides
	 * "not green" once color is green, and the LOW rule answers. Setting color to "" makes it
	 * count as NOT_AVAILABLE.
	 */
	@Test
	void memoryItems() throws Exception {
		chat(robot("<memory name=\"color\" initialValue=\"blue\"/>"
				+ "<rule regexp=\"i like (\\w+)\"><update memory=\"color\" value=\"$1$\"/><answer text=\"ok\"/></rule>"
				+ "<rule regexp=\"forget\" itemName=\"color\" itemValue=\"\"><answer text=\"forgotten\"/></rule>"
				+ "<required memory=\"color\" type=\"EQUAL\" value=\"RED\"><rule regexp=\"color\" priority=\"HIGH\"><answer text=\"red!\"/></rule></required>"
				+ "<required memory=\"color\"><rule regexp=\"color\"><answer text=\"#color#\"/></rule></required>"
				+ "<required memory=\"color\" type=\"NOT_AVAILABLE\"><rule regexp=\"color\"><answer text=\"none\"/></rule></required>"
				+ "<required regexp=\"green\" target=\"#color#\" not=\"true\"><rule regexp=\"^green\"><answer text=\"not green\"/></rule></required>"
				+ "<rule regexp=\"^green\" priority=\"LOW\"><answer text=\"green\"/></rule>"),
				"color", "blue", "green", "not green", "i like red", "ok", "color", "red!",
				"i like green", "ok", "color", "green", "green", "green", "forget", "forgotten", "color", "none");
	}

	/**
	 * The casual label excludes formal, and the polite category carries formal. So each rule that
	 * sends a casual answer to polite finds no phrase and fails, its updates are undone, and a
	 * lower rule answers. The "yo" check sets casual before the "hello" rule runs.
	 */
	@Test
	void labelsAndRollBack() throws Exception {
		CMLRobot robot = robot(MOOD + "<label name=\"formal\"/><label name=\"casual\" labels=\"-formal\"/>"
				+ "<category name=\"polite\" labels=\"formal\"><answer text=\"Good morning\"/></category>"
				+ "<rule regexp=\"hi\" labels=\"casual\" category=\"polite\"><update emotion=\"joy\" value=\"=-5\"/></rule>"
				+ "<rule regexp=\"hi\" priority=\"LOW\"><answer text=\"hey\"/></rule>"
				+ "<rule regexp=\"hello\" category=\"polite\"/>"
				+ "<check regexp=\"yo\" labels=\"casual\"/>"
				+ "<rule regexp=\"hello|yo\" priority=\"LOW\"><answer text=\"yo\"/></rule>"
				+ "<memory name=\"m\"/><rule regexp=\"^keep (\\w+)\"><update memory=\"m\" value=\"$1$\"/><answer text=\"kept\"/></rule>"
				+ "<rule regexp=\"^recall\"><answer text=\"#m#\"/></rule>"
				+ "<rule regexp=\"^drop\" labels=\"casual\" category=\"polite\" priority=\"HIGH\"><update emotion=\"joy\" value=\"+1\"/></rule>"
				+ "<rule regexp=\"^drop\" labels=\"casual\" category=\"polite\"><update memory=\"m\" value=\"gone\"/></rule>"
				+ "<check regexp=\"^wipe\"><update memory=\"m\" value=\"lost\"/></check>"
				+ "<rule regexp=\"^wipe\" labels=\"casual\" category=\"polite\"/>"
				+ "<label name=\"kind\"/><rule regexp=\"^inner\"><answer text=\"[[%polite[formal|kind]%]]\"/></rule>");
		// memory changed by a rule that finds no answer is rolled back, whoever changed it first
		chat(robot, "hi", "hey", "mood", "neutral", "hello", "Good morning", "yo hello", "yo",
				"keep one", "kept", "keep two", "kept", "drop", "What?", "recall", "two", "wipe", "What?", "recall", "two");
		// the bar between the labels of a category reference does not split an inner category
		for (int i = 0; i < 20; i++)
			assertTrue(Set.of("Good morning", "").contains(robot.getAnswer("ann", "inner")));
	}

	/**
	 * A BETWEEN requirement with only value reports both min and max as missing. A label that
	 * needs b and not c clashes when b itself needs c. A rule cannot both need and exclude the
	 * same label.
	 */
	@Test
	void conditionErrors() {
		String[][] cases = {
			{"<emotion name=\"joy\"/><required emotion=\"joy\" type=\"BETWEEN\" max=\"3\"><rule regexp=\"a\"><answer text=\"a\"/></rule></required>", "Missing \"min\" attribute in \"REQUIRED\" tag!"},
			{"<emotion name=\"joy\"/><required emotion=\"joy\" type=\"BETWEEN\" min=\"3\"><rule regexp=\"a\"><answer text=\"a\"/></rule></required>", "Missing \"max\" attribute in \"REQUIRED\" tag!"},
			{"<emotion name=\"joy\"/><required emotion=\"joy\" type=\"ABOUT\" value=\"3\"/>", "Value \"ABOUT\" is not valid for attribute \"type\""},
			{"<emotion name=\"joy\"/><required emotion=\"joy\" type=\"GREATER\" min=\"1\" max=\"3\"/>", "Missing \"value\" attribute in \"REQUIRED\" tag!"},
			{"<emotion name=\"joy\"/><required emotion=\"joy\" type=\"BETWEEN\" value=\"3\"/>", "Missing \"min\" and \"max\" attributes in \"REQUIRED\" tag!"},
			{"<required memory=\"m\" value=\"3\"/>", "Attribute \"value\" is not required"},
			{"<required/>", "Missing \"memory\", \"emotion\" or \"regexp\" attribute"},
			{"<emotion name=\"joy\"/><rule regexp=\"a\"><update emotion=\"joy\" value=\"*3\"/><answer text=\"a\"/></rule>", "Operator \"*\" is not valid"},
			{"<emotion name=\"joy\"/><rule regexp=\"a\"><update emotion=\"joy\" value=\"+0\"/><answer text=\"a\"/></rule>", "is not valid for emotion update"},
			{"<rule regexp=\"a\"><update emotion=\"joy\" value=\"+1\"/><answer text=\"a\"/></rule>", "Cannot find the emotion named \"joy\"!"},
			{"<emotion name=\"joy\" minValue=\"2\" maxValue=\"1\"/>", "\"minValue\" cannot be grater than \"maxValue\""},
			{"<label name=\"a\" labels=\"b|-c\"/><label name=\"b\" labels=\"c\"/><label name=\"c\"/><rule regexp=\"a\"><answer text=\"a\"/></rule>", "Labels clash: \"b|-c\" in tag \"LABEL\" named \"a\"!"},
			{"<label name=\"a\"/><rule regexp=\"a\" labels=\"a|-a\"><answer text=\"a\"/></rule>", "Conflict in labels: \"a|-a\"!"},
			{"<label name=\"a\"/><rule regexp=\"a\" labels=\"b\"><answer text=\"a\"/></rule>", "Cannot find a label named: \"b\"!"},
			{"<category name=\"c\" color=\"red\"/>", "Uknown attribute \"color\" in \"CATEGORY\" tag!"},
			{"<check regexp=\"a\"/><rule regexp=\"a\"><answer text=\"a\"/></rule>", "Tag \"CHECK\" cannot be empty!"},
		};
		for (String[] c : cases) {
			// Each fragment goes through robot(), so HEAD is already in front of it.
			CMLDatabaseException e = assertThrows(CMLDatabaseException.class, () -> robot(c[0]), c[1]);
			assertTrue(e.getMessage().contains(c[1]), e.getMessage());
		}
	}
}
