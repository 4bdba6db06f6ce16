/*
 * Runtime update that sets one memory item of a user. It renders the compiled Phrase with the
 * current message, labels, parameters and the enclosing condition's pattern, then stores the text
 * in the user's memory table.
 */
package lanrefen;

import java.util.List;
import java.util.Map;

final class UpdateMemory extends Update {
	private static final long serialVersionUID = 7134889475736238977L;
	
	protected final int memoryIndex;
	protected final Phrase newValue;
	/**
	 * Dereferenced on every update for its pattern, so it must be non-null whenever update runs.
	 */
	protected final Condition condition;

	protected UpdateMemory(TagUpdate tagUpdate, List<TagEmotion> emotionsList, List<TagMemory> memoriesList, Condition outerCondition, int memoryIndex, Phrase newValue) throws CMLDatabaseException {
		super(tagUpdate, emotionsList, memoriesList);
		
		this.memoryIndex = memoryIndex;
		this.newValue = newValue;
		this.condition = outerCondition;
	}

	/**
	 * An empty rendering clears the item by storing null, which follows the same rule as
	 * UserMemoryTable.setMemoryItem.
	 */
	@Override
	public void update(final Comparable<?> userAccount, final String userMessage, final long labelsMask, final long incompatibleLabelsMask, Map<String, String> parameters, User user) {
		StringBuilder sb = this.newValue.toStringBuilder(userAccount, userMessage, labelsMask, incompatibleLabelsMask, parameters, user, this.condition.pattern);
		
		final String value = sb.toString();
		
		if ("".equals(value)) {
			user.memoryTable.memoryArray[this.memoryIndex] = null;
		} else {
			user.memoryTable.memoryArray[this.memoryIndex] = value;
		}
	}
}
