/*
 * A phrase token that prints the user's memory item at a fixed index, and counts as available only
 * while the user's memory table holds that item.
 */
package lanrefen;

import java.util.Map;
import java.util.regex.Pattern;

final class MemoryToken implements PhraseToken {

	protected final Integer itemIndex;

	protected MemoryToken(Integer itemIndex) {
		this.itemIndex = itemIndex;
	}

	@Override
	public final StringBuilder toStringBuilder(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String, String> parameters, User user, Pattern pattern, int level) {
		String itemValue = user.memoryTable.getMemoryItem(itemIndex);
		// A missing item yields bracketed error text instead of null, so rendering goes on.
		if (itemValue == null) itemValue = "[ <CML.MemoryToken>: cannot find memory element \"" + itemIndex + "\" ]";
		return new StringBuilder(itemValue);
	}

	@Override
	public final boolean isAvailable(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String, String> parameters, Pattern pattern, User user, int level) {
		return user.memoryTable.containsMemoryItem(itemIndex);
	}

}
