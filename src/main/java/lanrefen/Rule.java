package lanrefen;

import lanrefen.util.Couple;

import java.util.List;
import java.util.Map;

/**
 * Represents a rule, as a set of condition (and output phrase).
 */
final class Rule extends Condition implements Comparable<Rule> {

	/** category index that this rule refers */
	protected final int categoryIndex;

	/**
	 * Assigned after construction. Null leaves the rule unrestricted.
	 */
	protected Rule beforeAnswerRule;

	/**
	 * Taken from the tag as an integer. Higher values sort first in compareTo.
	 */
	protected final int priority;

	protected final Couple<String, Phrase>[] attributesArray;


	@SuppressWarnings("unchecked")
	protected Rule(TagRule tag, List<TagCategory> categoriesList, List<TagEmotion> emotionsList, List<TagMemory> memoriesList, Map<String, TagLabel> labelsMap, Phrase[][] categoriesArray) throws CMLDatabaseException {
		super(tag, categoriesList, emotionsList, memoriesList, labelsMap, categoriesArray);

		// gives a index to the category
		boolean nameFound = false;
		// This local shadows the field. The first case-insensitive name match wins.
		int categoryIndex = 0;
		for(; categoryIndex<categoriesList.size(); categoryIndex++) {

			TagCategory category = categoriesList.get(categoryIndex);

			if(tag.categoryName.equalsIgnoreCase(category.name)) {
				nameFound = true;
				break;
			}
		}
		// A matched category must also have at least one answer.
		if(nameFound)
			this.categoryIndex = categoryIndex;
		else
			throw new CMLDatabaseException(new StringBuilder("Cannot find a tag \"CATEGORY\" named \"").append(tag.categoryName).append("\"!").toString());

		// after check the category refered by the rule, verifies is not empty
		if(categoriesList.get(categoryIndex).answersList.isEmpty())
			throw new CMLDatabaseException("Tag \"RULE\" cannot be empty!");

		// creates the attribute array
		attributesArray = CMLDatabaseFactory.compileAttributesList(tag.attributesList, categoriesList, memoriesList, labelsMap, categoriesArray);

		// priority value
		priority = tag.priority;
	}


	public final int compareTo(Rule rule) {
		return PriorityDecoder.compare(priority, rule.priority);
	}


	@Override
	public final boolean available(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String, String> parameters, User user) {
		// When set, the rule is available only if the user's lastAnswerRule is that same Rule
		// object (identity comparison), before the inherited conditions are checked.
		if(beforeAnswerRule != null && beforeAnswerRule != user.lastAnswerRule)
			return false;
		return super.available(userAccount, userMessage, labelsMask, incompatibleLabelsMask, parameters, user);
	}

}
