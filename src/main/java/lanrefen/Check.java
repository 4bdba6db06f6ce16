/*
 * Builds a condition exactly as its parent does, then refuses one that would neither change nor
 * filter anything.
 */
package lanrefen;

import java.util.List;
import java.util.Map;

final class Check extends Condition {

	protected Check(TagCheck tag, List<TagCategory> categoriesList, List<TagEmotion> emotionsList, List<TagMemory> memoriesList, Map<String, TagLabel> labelsMap, Phrase[][] categories) throws CMLDatabaseException {
		super(tag, categoriesList, emotionsList, memoriesList, labelsMap, categories);
		// Constraints and the pattern are not counted here, so a check holding only constraints
		// still throws.
		if (preUpdatesArray == null && postUpdatesArray == null && labelsMask == 0 && incompatibleLabelsMask == 0) throw new CMLDatabaseException("Tag \"CHECK\" cannot be empty!");
	}

}
