/*
 * Exercises the utility classes: the two sorts, Couple equality, PriorityIterator,
 * LevelDirectories with ScanDirectory, and Rand. Random behaviour is tested by repetition: the
 * distinct outcomes are collected in a set and compared with the exact set expected.
 */
package lanrefen.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The utilities that callers use.
 */
class UtilTest {

	/**
	 * Items order by key alone, so the names show how items with equal keys were arranged. The key
	 * difference cannot overflow with the small keys used here.
	 */
	record Item(int key, String name) implements Comparable<Item> {
		public int compareTo(Item o) {
			return key - o.key;
		}
	}

	static Item[] items() {
		// Three items share key 1, so a sort can place a1, a2 and a3 in 3! = 6 orders between z
		// and "b c".
		return new Item[] {new Item(3, "c"), new Item(1, "a1"), new Item(2, "b"), new Item(1, "a2"), new Item(1, "a3"), new Item(0, "z")};
	}

	static String names(Object[] items) {
		StringBuilder sb = new StringBuilder();
		for (Object item : items)
			sb.append(((Item) item).name).append(' ');
		return sb.toString().trim();
	}

	@Test
	void sortingShufflesEqualElements() {
		Set<String> sunrise = new HashSet<String>();
		Set<String> quick = new HashSet<String>();
		// 200 runs make it very likely that all six permutations appear. The test requires exactly
		// six orders from each sort, all keeping the key order.
		for (int i = 0; i < 200; i++) {
			Item[] data = items();
			SunriseSort.sorting(data);
			sunrise.add(names(data));
			data = items();
			QuickSunriseSort.sorting(data);
			quick.add(names(data));
		}
		for (Set<String> orders : List.of(sunrise, quick)) {
			assertEquals(6, orders.size(), orders.toString());
			for (String order : orders)
				assertTrue(order.matches("z (a\\d ){3}b c"), order);
		}
	}

	@Test
	void equalCouplesAreOneHashKey() {
		Set<Couple<String, String>> couples = new HashSet<Couple<String, String>>();
		// A null second element must still hash and compare equal for the lookup to succeed.
		couples.add(new Couple<String, String>("a", null));
		assertTrue(couples.contains(new Couple<String, String>("a", null)));
	}

	@Test
	void priorityIteratorGivesBlocksInOrderFromARandomStart() {
		Item[] data = items();
		Arrays.sort(data);
		// The array is sorted first. The expected set shows that the iterator walks blocks of
		// equal keys in key order and starts the key-1 block at a random member, then wraps
		// around: a2 a3 a1 can occur, but a2 a1 a3 never does.
		PriorityIterator<Item> iterator = new PriorityIterator<Item>(data);
		Set<String> orders = new HashSet<String>();
		for (int i = 0; i < 100; i++) {
			List<Item> list = new ArrayList<Item>();
			iterator.forEach(list::add);
			orders.add(names(list.toArray()));
		}
		assertEquals(Set.of("z a1 a2 a3 b c", "z a2 a3 a1 b c", "z a3 a1 a2 b c"), orders);
		Set<String> single = new HashSet<String>();
		// A one-element array yields just that element.
		for (Item item : new PriorityIterator<Item>(new Item[] {new Item(1, "x")}))
			single.add(item.name);
		assertEquals(Set.of("x"), single);
	}

	@Test
	void directories(@TempDir File dir) throws Exception {
		// Depth 2 takes the first two characters as directories: "ann" maps to a/n. "b" has only
		// one character and gets a single level.
		LevelDirectories levels = new LevelDirectories(dir.getPath(), 2);
		assertEquals(dir.getPath() + "/a/n", levels.findDirectoriesPath("ann"));
		assertEquals(dir.getPath() + "/b", levels.findDirectoriesPath("b"));
		assertTrue(levels.createDirectoriesPath("ann"));
		assertTrue(new File(dir, "a/n").isDirectory());
		// The base directory does not exist, so creating the path fails.
		assertFalse(new LevelDirectories(dir.getPath() + "/none").createDirectoriesPath("ann"));
		new File(dir, "a/n/x.CML").createNewFile();
		new File(dir, "a/y.xml").createNewFile();
		new File(dir, "a/y.txt").createNewFile();
		Set<String> names = new HashSet<String>();
		// The expected names show that matching ignores case (x.CML is found) and that the scan
		// descends into subdirectories. A missing directory gives an empty array.
		for (File file : new ScanDirectory(dir, "\\.[cx]ml$").list())
			names.add(file.getName());
		assertEquals(Set.of("x.CML", "y.xml"), names);
		assertEquals(0, new ScanDirectory(new File(dir, "none"), ".").list().length);
	}

	@Test
	void randomNumbers() {
		Set<Integer> ints = new HashSet<Integer>();
		for (int i = 0; i < 200; i++) {
			// The upper bound is exclusive: nextInt(3, 6) yields only 3, 4 and 5, and nextFloat
			// stays within [1, 2).
			ints.add(Rand.nextInt(3, 6));
			float f = Rand.nextFloat(1f, 2f);
			assertTrue(f >= 1f && f < 2f);
		}
		assertEquals(Set.of(3, 4, 5), ints);
		// A 0 percent chance is always false and a 100 percent chance always true, so these two
		// checks are deterministic.
		assertFalse(Rand.nextPerc(0));
		assertTrue(Rand.nextPerc(100));
	}
}
