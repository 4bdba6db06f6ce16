/*
 * Builds databases through the factory from file and folder paths, from readers and by reloading
 * into an existing database, then checks them by asking a robot for answers or by matching the
 * text of the exceptions that bad CML raises. The tests share a temporary folder that write fills
 * with files. The reload and save tests follow one order: create a database, build a robot on it,
 * then either reload new CML into the same database object or save it to a file and restore it,
 * and the robot already built must answer from the new content.
 */
package lanrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrefen.log.FileLogSaver;

/**
 * Loading, reloading, saving and restoring databases.
 */
class CMLDatabaseFactoryTest {

	/**
	 * One rule that answers "hi" to "hello"; it has no cml wrapper, so callers put HEAD or "<cml>"
	 * before it and "</cml>" after it.
	 */
	static final String HELLO = "<rule regexp=\"hello\"><answer text=\"hi\"/></rule>";

	/**
	 * JUnit injects a fresh temporary folder before each test, so files written in one test never
	 * reach another.
	 */
	@TempDir
	File dir;

	/**
	 * Writes text as UTF-8 to a path relative to the temporary folder, so a name such as
	 * "rules/deep/b.XML" works; an existing file is overwritten.
	 */
	File write(String name, String text) throws Exception {
		File file = new File(dir, name);
		// Needed because Files.write does not create missing parent folders.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/**
	 * A file path and a folder path are accepted together. The folder is searched down into
	 * subfolders, and a ".XML" file name in capitals is read. The notes.txt file, which is not
	 * CML, must not make creation fail. Only the head file holds the UNKNOWN category that answers
	 * "What?".
	 */
	@Test
	void createFromFilesAndFolders() throws Exception {
		File head = write("head.cml", CMLRobotTest.HEAD + "</cml>");
		write("rules/a.cml", "<cml>" + HELLO + "</cml>");
		write("rules/deep/b.XML", "<cml><rule regexp=\"bye\"><answer text=\"ciao\"/></rule></cml>");
		write("rules/notes.txt", "not CML");
		CMLRobot robot = new CMLRobot(CMLDatabaseFactory.create(head.getPath(), new File(dir, "rules").getPath()));
		assertEquals("hi", robot.getAnswer("ann", "hello"));
		assertEquals("ciao", robot.getAnswer("ann", "bye"));
		assertEquals("What?", robot.getAnswer("ann", "nothing"));
	}

	/**
	 * The message names the file, then row 3, column 29: on the third line, two spaces and the 17
	 * characters of the rule start tag are followed by the 9 characters of "<answer/>", so column
	 * 29 is just past that tag.
	 */
	@Test
	void faultyFileNamesFileRowAndColumn() throws Exception {
		File bad = write("bad.cml", "<cml>\n<emotion name=\"unknown\"/>\n  <rule regexp=\"a\"><answer/></rule></cml>");
		CMLDatabaseException e = assertThrows(CMLDatabaseException.class, () -> CMLDatabaseFactory.create(bad.getPath()));
		assertTrue(e.getMessage().startsWith("Error in file \"" + bad.getPath() + "\" at row 3, column 29!"), e.getMessage());
		assertTrue(e.getMessage().contains("Missing \"text\" or \"script\" attribute in \"ANSWER\" tag!"), e.getMessage());
		// An unclosed tag is a parse error, and its position is still reported.
		File broken = write("broken.cml", "<cml><rule>");
		e = assertThrows(CMLDatabaseException.class, () -> CMLDatabaseFactory.create(broken.getPath()));
		assertTrue(e.getMessage().contains("at row 1"), e.getMessage());
		// A missing file gives a reading error instead of a position.
		e = assertThrows(CMLDatabaseException.class, () -> CMLDatabaseFactory.create(new File(dir, "none.cml").getPath()));
		assertTrue(e.getMessage().startsWith("Error while reading the file"), e.getMessage());
	}

	/**
	 * Names in CML are matched ignoring case, as the "x" and "X" duplicate shows. The unknown
	 * emotion and the UNKNOWN category must both be present. A category reference made only of
	 * digits is rejected, and tag names are reported in capitals.
	 */
	@Test
	void compileErrors() {
		String[][] cases = {
			{"<cml><category name=\"UNKNOWN\"><answer text=\"?\"/></category>" + HELLO + "</cml>", "Cannot find the \"unknown\" emotion!"},
			{"<cml><emotion name=\"unknown\"/>" + HELLO + "</cml>", "Cannot find the \"UNKNOWN\" category!"},
			{CMLRobotTest.HEAD + "<rule regexp=\"a\" before=\"none\"><answer text=\"a\"/></rule></cml>", "Cannot find a tag \"RULE\" named \"none\""},
			{CMLRobotTest.HEAD + "<rule regexp=\"a\" category=\"none\"/></cml>", "Cannot find a tag \"CATEGORY\" named \"none\"!"},
			{CMLRobotTest.HEAD + "<rule regexp=\"a\" name=\"x\"><answer text=\"a\"/></rule><rule regexp=\"b\" name=\"X\"><answer text=\"b\"/></rule></cml>", "Duplicate name \"X\""},
			{CMLRobotTest.HEAD + "<rule regexp=\"a\"><answer text=\"%12%\"/></rule></cml>", "Category reference cannot be a valid number!"},
			{CMLRobotTest.HEAD + "<rule regexp=\"a\"><answer text=\"[[a\"/></rule></cml>", "Too many \"{{\""},
			{CMLRobotTest.HEAD + "<wrong/></cml>", "Unknown tag named \"WRONG\"!"},
		};
		for (String[] c : cases) {
			// The third argument of assertThrows is the failure text, so a case that fails names
			// the message it expected.
			CMLDatabaseException e = assertThrows(CMLDatabaseException.class, () -> CMLDatabaseFactory.create(new StringReader(c[0])), c[1]);
			assertTrue(e.getMessage().contains(c[1]), e.getMessage());
		}
	}

	@Test
	void createFromReader() throws Exception {
		CMLDatabase database = CMLDatabaseFactory.create(new StringReader(CMLRobotTest.HEAD + HELLO + "</cml>"));
		assertEquals("hi", new CMLRobot(database).getAnswer("ann", "hello"));
	}

	/**
	 * Reloading replaces the content of a database in place while a robot with open sessions and a
	 * log saver is using it.
	 */
	@Test
	void reloadKeepsRobotsConversing() throws Exception {
		CMLDatabase database = CMLDatabaseFactory.create(new StringReader(CMLRobotTest.HEAD + HELLO + "</cml>"));
		CMLRobot robot = new CMLRobot(database, null, new FileLogSaver(dir.getPath()), 10);
		// The delay is 60000 ms, one minute. The test does not wait for it: it calls
		// SessionsTest.fire after making a session idle.
		Timer timer = new Timer(60000, null);
		robot.setSessionsTimer(timer);
		assertEquals("hi", robot.getAnswer("ann", "hello"));
		// The old rules are replaced, not merged, as the "What?" answer to "hello" below shows.
		CMLDatabaseFactory.create(database, write("new.cml", CMLRobotTest.HEAD
				+ "<memory name=\"name\"/>"
				+ "<rule regexp=\"knock\" name=\"knock\"><answer text=\"Who's there?\"/></rule>"
				+ "<rule regexp=\"(\\w+)\" before=\"knock\"><update memory=\"name\" value=\"$1$\"/><answer text=\"$1$ who?\"/></rule>"
				+ "<rule regexp=\"who\"><answer text=\"#name#\"/></rule></cml>").getPath());
		// the robot's users were told and their sessions closed
		assertTrue(new File(dir, "a/ann.txt").exists());
		assertEquals("What?", robot.getAnswer("ann", "hello"));
		// The catch-all rule has before="knock", so it matches only the message right after
		// "knock", and it stores the captured word in the name memory item.
		assertEquals("Who's there?", robot.getAnswer("ann", "knock"));
		assertEquals("Boo who?", robot.getAnswer("ann", "Boo"));
		assertEquals("Boo", robot.getAnswer("ann", "who"));
		// A second user opens a session after the reload. Its log file appears only after the
		// session is idle and the timer fires. Each log file is checked under a subfolder named
		// after the first letter of the account.
		robot.getAnswer("bob", "hello");
		SessionsTest.idle(robot, "bob");
		SessionsTest.fire(timer);
		assertTrue(new File(dir, "b/bob.txt").exists());
	}

	/**
	 * Scripts and plugin calls must still work after a save and restore. A later reload into the
	 * restored database must reach the robot already built on it.
	 */
	@Test
	void saveAndRestore() throws Exception {
		CMLDatabase database = CMLDatabaseFactory.create(new StringReader(CMLRobotTest.HEAD
				+ "<rule regexp=\"add (\\d+)\"><answer script=\"$1$ * 2\"/></rule>"
				+ "<rule regexp=\"fixed\"><answer script=\"'con' + 'stant'\"/></rule>"
				+ "<rule regexp=\"case (\\w+)\"><answer text=\"*lanrefen.plugin.CasePlugin($1$,u)*\"/></rule></cml>"));
		String file = new File(dir, "db.gz").getPath();
		database.save(file);
		CMLDatabase restored = CMLDatabase.restore(file);
		CMLRobot robot = new CMLRobot(restored);
		// The captured 21 is put into the script before it is evaluated, so 21 * 2 gives 42.
		assertEquals("42", robot.getAnswer("ann", "add 21"));
		assertEquals("constant", robot.getAnswer("ann", "fixed"));
		assertEquals("BIG", robot.getAnswer("ann", "case big"));
		assertEquals("What?", robot.getAnswer("ann", "nothing"));
		// The robot was built before this reload and still picks up the new HELLO rule.
		CMLDatabaseFactory.create(restored, new StringReader(CMLRobotTest.HEAD + HELLO + "</cml>"));
		assertEquals("hi", robot.getAnswer("ann", "hello"));
	}
}
