/*
 * Tests how a CMLRobot built on a one-rule CML database keeps per-account sessions in a bounded
 * users cache and writes each account's conversation through a FileLogSaver into a temporary
 * directory. Helpers build the robot, read an account's log file, list the cached accounts, age a
 * session through reflection and run a Swing timer's listeners directly. The tests use them to
 * check when a log appears: after a batch of messages, on eviction of the least recently used
 * account, on removal, flush and shutdown, and when the timer finds an idle session.
 */
package lanrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrefen.log.FileLogSaver;
import lanrefen.util.Couple;
import lanrefen.util.Triple;

/**
 * Sessions, the users cache and the conversation log of a robot.
 */
class SessionsTest {

	/**
	 * The single rule answers any question matching "hi", including "hi 24", with "hello". "bye"
	 * matches no rule, and the first test expects the reply "What?" for it.
	 */
	static final String CML = CMLRobotTest.HEAD + "<rule regexp=\"hi\"><answer text=\"hello\"/></rule></cml>";

	@TempDir
	File dir;

	CMLRobot robot(int usersCacheSize) throws CMLDatabaseException {
		// usersCacheSize caps how many accounts are held at once. The sessions test passes 2 so
		// that a third account forces an eviction.
		return new CMLRobot(CMLDatabaseFactory.create(new StringReader(CML)), null, new FileLogSaver(dir.getPath()), usersCacheSize);
	}

	String log(String account) throws Exception {
		// Logs are laid out one directory level deep, so "ann" is written to dir/a/ann.txt.
		// Returning null when the file is missing lets tests assert that nothing was written yet.
		File file = new File(dir, account.charAt(0) + "/" + account + ".txt");
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
	}

	/**
	 * Keeps the order given by getSessionsList, because the tests compare against exact ordered
	 * lists.
	 */
	static List<Comparable<?>> accounts(CMLRobot robot) {
		List<Comparable<?>> accounts = new ArrayList<Comparable<?>>();
		for (Couple<Comparable<?>, Long> couple : robot.getSessionsList())
			accounts.add(couple.first);
		return accounts;
	}

	/** Makes a user's session look idle for longer than the expiry interval. */
	static void idle(CMLRobot robot, String account) throws Exception {
		// usersCache is private, so it is reached by reflection. Subtracting the expiry interval
		// plus one second puts sessionLastActivity just past expiry whatever the clock reads.
		Field field = CMLRobot.class.getDeclaredField("usersCache");
		field.setAccessible(true);
		((UsersCache) field.get(robot)).getUser(account).sessionLastActivity -= UsersCache.EXPIRED_SESSION_INTERVAL + 1000;
	}

	/**
	 * Calling each listener with a null event runs the timer's work at once on the test thread,
	 * without starting the timer or waiting out its delay.
	 */
	static void fire(Timer timer) {
		for (ActionListener listener : timer.getActionListeners())
			listener.actionPerformed(null);
	}

	@Test
	void messagesAreLoggedEveryTwentyFiveAndAtClose() throws Exception {
		CMLRobot robot = robot(10);
		// After one question, the message stays in memory with its question, its answer and a
		// positive timestamp, and no log file exists yet.
		robot.getAnswer("ann", "hi");
		List<Triple<String, String, Long>> messages = robot.getMessagesList("ann");
		assertEquals(1, messages.size());
		assertEquals("hi", messages.get(0).first);
		assertEquals("hello", messages.get(0).second);
		assertTrue(messages.get(0).third > 0);
		assertNull(log("ann"));
		// "hi 1" to "hi 24" bring the count to 25. The test expects that count to write all 25
		// messages to the file and empty the in-memory list.
		for (int i = 1; i < 25; i++)
			robot.getAnswer("ann", "hi " + i);
		// Splitting on "(Q)" yields one more piece than there are markers, hence the minus one.
		assertEquals(25, log("ann").split("\\(Q\\)").length - 1);
		assertTrue(log("ann").contains("(Q)\thi 24\n\t(A)\thello"));
		assertEquals(0, robot.getMessagesList("ann").size());
		robot.getAnswer("ann", "bye");
		// Flushing writes the pending 26th message to the same file, after the first 25.
		robot.flushUsersCache();
		assertEquals(26, log("ann").split("\\(Q\\)").length - 1);
		assertTrue(log("ann").endsWith("(Q)\tbye\n\t(A)\tWhat?"));
	}

	@Test
	void sessions() throws Exception {
		CMLRobot robot = robot(2);
		robot.getAnswer("ann", "hi");
		robot.getAnswer("bob", "hi");
		robot.getAnswer("ann", "hi");
		// cid is the third account while the cache holds 2. ann was used more recently than bob,
		// so bob is the one evicted.
		robot.getAnswer("cid", "hi");
		// bob, the least recently used, is dropped and his session closed
		assertEquals(List.of("ann", "cid"), accounts(robot));
		assertNotNull(log("bob"));
		assertNull(log("ann"));
		robot.removeUser("ann");
		assertNotNull(log("ann"));
		assertEquals(List.of("cid"), accounts(robot));
		// an account that was already removed is left alone
		robot.removeUser("ann");
		assertEquals(List.of("cid"), accounts(robot));
		robot.flushUsersCache();
		assertNotNull(log("cid"));
		assertEquals(List.of(), accounts(robot));
		robot.getAnswer("dan", "hi");
		// After shutDown, dan's log exists and any further question raises CMLRobotException.
		robot.shutDown();
		assertNotNull(log("dan"));
		assertThrows(CMLRobotException.class, () -> robot.getAnswer("dan", "hi"));
	}

	@Test
	void timerClosesIdleSessions() throws Exception {
		CMLRobot robot = robot(10);
		// The timer is never started, so its delay does not matter. The test relies on
		// setSessionsTimer attaching the listener that fire then runs.
		Timer timer = new Timer(60000, null);
		robot.setSessionsTimer(timer);
		robot.getAnswer("ann", "hi");
		robot.getAnswer("bob", "hi");
		idle(robot, "ann");
		// Only ann was aged, so only her session is closed and logged, and bob stays cached.
		fire(timer);
		assertNotNull(log("ann"));
		assertNull(log("bob"));
		assertEquals(List.of("bob"), accounts(robot));
	}
}
