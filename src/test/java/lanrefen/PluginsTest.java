/*
 * Calls each plugin from answer text written as P, then the class name, its arguments and a
 * closing "*", and checks the text it returns, including its error texts. A plugin class that
 * cannot be found makes its rule give way to the next one.
 */
package lanrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

/**
 * The local plugins, called from answers.
 */
class PluginsTest {

	static final String P = "*lanrefen.plugin.";

	@Test
	void localPlugins() throws Exception {
		CMLRobot robot = CMLRobotTest.robot(
				"<rule regexp=\"^case (\\w+) (\\w)\"><answer text=\"" + P + "CasePlugin($1$,$2$)*\"/></rule>"
				+ "<rule regexp=\"^case (\\w+)$\"><answer text=\"" + P + "CasePlugin($1$)*\"/></rule>"
				+ "<rule regexp=\"^calc (\\w+) (\\W|\\w) (\\w+)\"><answer text=\"" + P + "CalculatorPlugin($1$,$2$,$3$)*\"/></rule>"
				+ "<rule regexp=\"^calendar (\\w+)\"><answer text=\"" + P + "CalendarPlugin($1$)*\"/></rule>"
				+ "<rule regexp=\"^born (\\d+) (\\d+) (\\d+)\"><answer text=\"" + P + "BirthdayPlugin($1$,$2$,$3$)*\"/></rule>"
				+ "<rule regexp=\"^emotion (\\w+)\"><answer text=\"[" + P + "EmotionToNumberPlugin($1$)*]\"/></rule>"
				+ "<rule regexp=\"^emotions\"><answer text=\"" + P + "EmotionToNumberPlugin(a,b)*\"/></rule>"
				+ "<rule regexp=\"^remember (\\w+) (\\w+)\"><answer text=\"" + P + "MemoryPlugin($1$,$2$)*\"/></rule>"
				+ "<rule regexp=\"^recall (\\w+)\"><answer text=\"" + P + "MemoryPlugin($1$)*\"/></rule>"
				+ "<rule regexp=\"^missing\"><answer text=\"" + P + "NoSuchPlugin*\"/></rule>"
				+ "<rule regexp=\"^missing\" priority=\"LOW\"><answer text=\"no plugin\"/></rule>");
		// One argument capitalizes the first letter and lowers the rest; "u" and "l" give all
		// upper or all lower case.
		assertEquals("Datamining", robot.getAnswer("ann", "case dataMining"));
		assertEquals("DATAMINING", robot.getAnswer("ann", "case dataMining u"));
		assertEquals("datamining", robot.getAnswer("ann", "case dataMining l"));
		// Operators are letters or signs: p adds, l subtracts, x multiplies, and ":" divides whole
		// numbers, so 23 : 2 gives 11.
		assertEquals("42", robot.getAnswer("ann", "calc 40 p 2"));
		assertEquals("-38", robot.getAnswer("ann", "calc 2 l 40"));
		assertEquals("80", robot.getAnswer("ann", "calc 40 x 2"));
		assertEquals("11", robot.getAnswer("ann", "calc 23 : 2"));
		// Errors come back as bracketed text, not exceptions.
		assertEquals("[ *CalulatorPlugin*: division by zero! ]", robot.getAnswer("ann", "calc 1 : 0"));
		assertEquals("[ *CalulatorPlugin*: unknown operation: \"q\" ]", robot.getAnswer("ann", "calc 1 q 2"));
		assertTrue(robot.getAnswer("ann", "calc one p 2").contains("is not a valid number"));
		String random = robot.getAnswer("ann", "calc 3 r 5");
		// "r" gives a random whole number from 3 up to but not including 5.
		assertTrue(random.equals("3") || random.equals("4"), random);
		assertEquals(String.valueOf(LocalDate.now().getYear()), robot.getAnswer("ann", "calendar yy"));
		assertEquals(LocalDate.now().getMonthValue() + "", robot.getAnswer("ann", "calendar mm"));
		assertTrue(robot.getAnswer("ann", "calendar time").matches("\\d\\d:\\d\\d:\\d\\d"));
		assertTrue(robot.getAnswer("ann", "calendar week").contains("is not suitable for CalendarPlugin"));
		LocalDate today = LocalDate.now();
		LocalDate tomorrow = today.plusDays(1);
		// Age in whole years; with the birthday tomorrow, one year fewer, 29.
		assertEquals("30", robot.getAnswer("ann", "born " + (today.getYear() - 30) + " " + today.getMonthValue() + " " + today.getDayOfMonth()));
		assertEquals("29", robot.getAnswer("ann", "born " + (tomorrow.getYear() - 30) + " " + tomorrow.getMonthValue() + " " + tomorrow.getDayOfMonth()));
		// joy is not an emotion of this robot, so the plugin gives empty text between the
		// brackets.
		assertEquals("[]", robot.getAnswer("ann", "emotion joy"));
		assertTrue(robot.getAnswer("ann", "emotions").contains("wrong parameters"));
		assertEquals("rex", robot.getAnswer("ann", "remember pet rex"));
		assertEquals("rex", robot.getAnswer("ann", "recall pet"));
		// Memory written by the plugin belongs to one user; another user cannot find it.
		assertTrue(robot.getAnswer("bob", "recall pet").contains("cannot find the item \"pet\""));
		// The missing class makes the first rule fail, and the LOW rule answers.
		assertEquals("no plugin", robot.getAnswer("ann", "missing"));
	}
}
