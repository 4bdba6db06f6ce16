/*
 * Checks that FileEventListener writes message couples to per-account text files two directory
 * levels deep, so "ann" goes to a/n/ann.txt. Each save appends a block that opens with a "--- ...
 * ---" header line and holds one (Q)/(A) pair per couple.
 */
package lanrefen.stats;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrefen.util.Couple;

class FileEventListenerTest {

	@Test
	void savesConversationsToFiles(@TempDir File dir) throws Exception {
		FileEventListener listener = new FileEventListener(dir.getPath(), 2);
		assertTrue(listener.saveMessagesList("ann", List.of(new Couple<String, String>("hi", "hello"))));
		assertTrue(listener.saveMessagesList("ann", List.of(new Couple<String, String>("bye", "ciao"))));
		String text = new String(Files.readAllBytes(new File(dir, "a/n/ann.txt").toPath()), "UTF-8");
		assertTrue(text.matches("(?s)\n---.* ---\n\t\\(Q\\)\thi\n\t\\(A\\)\thello\n---.* ---\n\t\\(Q\\)\tbye\n\t\\(A\\)\tciao"), text);
		// An empty list still reports success but creates no directory for the account.
		assertTrue(listener.saveMessagesList("bob", List.of()));
		assertFalse(new File(dir, "b").exists());
		// An account name containing ".." is refused, and the save returns false.
		assertFalse(listener.saveMessagesList("a/../../x", List.of(new Couple<String, String>("hi", "hello"))));
	}
}
