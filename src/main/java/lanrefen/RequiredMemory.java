/*
 * Checks one memory item of the user against a tag's condition. The item's name is resolved to a
 * table index once, in the constructor, ignoring case. satisfied compares the stored text without
 * regard to case, or tests only whether the item is present.
 */
package lanrefen;

import java.util.List;
import java.util.Map;

final class RequiredMemory implements Constraint {

	/** index of the memory item into the memory table */
	protected final int itemIndex;

	protected final RequiredMemoryType type;

	protected final String itemValue;


	protected RequiredMemory(TagRequiredMemory tag, List<TagMemory> memoriesList) throws CMLDatabaseException {
		type = tag.type;
		itemValue = tag.itemValue;

		boolean nameFound = false;
		int i = 0;

		// The first name that matches wins, and an unmatched name throws below.
		for(TagMemory memory : memoriesList) {

			if(tag.itemName.equalsIgnoreCase(memory.name)) {
				nameFound = true;
				break;
			}

			i++;
		}
		if(!nameFound)
			throw new CMLDatabaseException(new StringBuilder("Missing memory item named \"").append(tag.itemName).append("\"!").toString());
		itemIndex = i;
	}


	public final boolean satisfied(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String, String> parameters, User user) {
		// A null result means the item is unset; the AVAILABLE cases test exactly that.
		String memoryValue = user.memoryTable.getMemoryItem(itemIndex);

		switch(type) {

		case EQUAL:
			// With an unset item, equalsIgnoreCase(null) returns false, so EQUAL fails and
			// NOT_EQUAL passes.
			return itemValue.equalsIgnoreCase(memoryValue);

		case NOT_EQUAL:
			return !itemValue.equalsIgnoreCase(memoryValue);

		case AVAILABLE:
			return memoryValue != null;

		case NOT_AVAILABLE:
			return memoryValue == null;

		default:
			return false;
		}
	}



	protected static enum RequiredMemoryType {

		EQUAL,
		NOT_EQUAL,
		AVAILABLE,
		NOT_AVAILABLE
	}

}
