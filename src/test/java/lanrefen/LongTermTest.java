/*
 * Runs the same conversation through a robot with a file-based and then a database-based memory
 * handler to check that memory items outlast the flushing of the users' cache and the removal of a
 * user. It also checks that the database log saver writes one row per message. Before each test,
 * rows for accounts starting with "test" are deleted, so every run starts empty; the connection
 * opens before each test and closes after it.
 */
package lanrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrefen.log.DatabaseLogSaver;
import lanrefen.memory.BotMemoryHandler;
import lanrefen.memory.DatabaseMemoryHandler;
import lanrefen.memory.FileMemoryHandler;
import lanrefen.util.DatabaseConnection;

/**
 * Long-term memory and the database log, on the MariaDB server that .ci/run starts.
 */
class LongTermTest {

	/**
	 * While color has no value, the "what" answer that uses #color# is passed over and the LOW one
	 * gives only the pet, "none" at first.
	 */
	static final String MEMORY = CMLRobotTest.HEAD + "<memory name=\"color\"/><memory name=\"pet\" initialValue=\"none\"/>"
			+ "<rule regexp=\"i like (\\w+)\"><update memory=\"color\" value=\"$1$\"/><answer text=\"ok\"/></rule>"
			+ "<rule regexp=\"my pet is (\\w+)\"><update memory=\"pet\" value=\"$1$\"/><answer text=\"ok\"/></rule>"
			+ "<rule regexp=\"forget\" itemName=\"color\" itemValue=\"\"><answer text=\"forgotten\"/></rule>"
			+ "<rule regexp=\"what\"><answer text=\"#color# #pet#\"/><answer text=\"#pet#\" priority=\"LOW\"/></rule></cml>";

	DatabaseConnection connection = new DatabaseConnection("localhost", "lanrefen", "lanrefen", "lanrefen");

	@BeforeEach
	void connect() throws Exception {
		// connection() returns true once connected; the tests need the server.
		assertTrue(connection.connection());
		connection.executeUpdate("DELETE FROM memory_item WHERE user_account LIKE 'test%'");
		connection.executeUpdate("DELETE FROM message_log WHERE user_account LIKE 'test%'");
	}

	@AfterEach
	void disconnect() {
		connection.disconnect();
		assertFalse(connection.isConnected());
	}

	/**
	 * Shared by both handler tests. After the flush, the values must be read back from the
	 * handler: red and rex for the first account, blue and the initial none for the second. After
	 * "forget" and removeUser, only the pet is left.
	 */
	void memoryLastsAcrossSessions(BotMemoryHandler handler) throws Exception {
		CMLRobot robot = new CMLRobot(CMLDatabaseFactory.create(new StringReader(MEMORY)), handler, null);
		assertEquals("none", robot.getAnswer("test1", "what"));
		robot.getAnswer("test1", "i like red");
		robot.getAnswer("test1", "my pet is rex");
		robot.getAnswer("test2", "i like blue");
		robot.flushUsersCache();
		assertEquals("red rex", robot.getAnswer("test1", "what"));
		assertEquals("blue none", robot.getAnswer("test2", "what"));
		robot.getAnswer("test1", "forget");
		robot.removeUser("test1");
		assertEquals("rex", robot.getAnswer("test1", "what"));
		robot.shutDown();
	}

	@Test
	void fileMemoryHandler(@TempDir File dir) throws Exception {
		memoryLastsAcrossSessions(new FileMemoryHandler(dir.getPath()));
	}

	@Test
	void databaseMemoryHandler() throws Exception {
		memoryLastsAcrossSessions(new DatabaseMemoryHandler(connection, ""));
		// The emptied color leaves no row, so only the pet row stays.
		String[][] rows = connection.executeQuery("SELECT item_name, item_value FROM memory_item WHERE user_account = 'test1'");
		assertEquals(1, rows.length);
		assertArrayEquals(new String[] {"pet", "rex"}, rows[0]);
	}

	@Test
	void databaseLogSaver() throws Exception {
		// null for the memory handler; only the log goes to the database.
		CMLRobot robot = new CMLRobot(CMLDatabaseFactory.create(new StringReader(MEMORY)), null, new DatabaseLogSaver(connection, ""));
		for (int i = 0; i < 25; i++)
			robot.getAnswer("test1", "what " + i);
		// All 25 rows are in the table before any flush; the 26th is checked after
		// flushUsersCache.
		assertEquals(25, connection.executeQuery("SELECT * FROM message_log WHERE user_account = 'test1'").length);
		robot.getAnswer("test1", "it's a \\ test");
		robot.flushUsersCache();
		String[][] rows = connection.executeQuery("SELECT user_message, bot_answer, date FROM message_log WHERE user_account = 'test1' ORDER BY id");
		assertEquals(26, rows.length);
		assertArrayEquals(new String[] {"what 0", "none"}, new String[] {rows[0][0], rows[0][1]});
		// The quote and backslash are stored unchanged.
		assertEquals("it's a \\ test", rows[25][0]);
		assertEquals("What?", rows[25][1]);
		// Date and time to the second, with an optional ".0" fraction.
		assertTrue(rows[25][2].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d(\\.0)?"), rows[25][2]);
	}
}
