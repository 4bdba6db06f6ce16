package lanrefen;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Represents a memory item of the bot.
 */
public final class Memory implements Serializable {

	// the name of this memory item.
	protected final String name;
	
	// the initial value, or null if none is given.
	protected final Phrase initialValue;
	
	protected Memory(TagMemory tag, Phrase[][] categories, List<TagCategory> categoriesList, List<TagMemory> memoriesList, Map<String, TagLabel> labelsMap) throws CMLDatabaseException {
		name = tag.name;
		// Without an initial value the field stays null. Otherwise the value is compiled into a
		// non-refused phrase, and its names are rewritten to indexes as in any other phrase.
		if (tag.initialValue != null) {
			initialValue = new Phrase();
			tag.initialValue.compileIntoPhrase(initialValue, false, categories, categoriesList, memoriesList, labelsMap);
		} else initialValue = null;
	}
	
}
