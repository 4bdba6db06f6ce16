package lanrefen;

import lanrefen.util.Couple;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class Condition implements Serializable {
	
	private static final long serialVersionUID = -4823914620617627990L;

	// the (compiled) regular expression associated to this condition.
	protected final Pattern pattern;

	// the flag used to create the pattern associated to this condition: Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL
	protected static final int flag = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL;
	
	/**
	 * Null when there are no updates, never a zero-length array; hasPreUpdates and Check rely on
	 * this.
	 */
	protected final Update[] preUpdatesArray;	// An array containing all pre-updates for this condition.
	
	protected final Update[] postUpdatesArray;	// An array containing all post-updates for this condition.
	protected boolean hasPreUpdatesEmotion = false;
	protected boolean hasPreUpdatesMemory = false;
	
	// the constraints to be satisfied to experience this condition.
	protected final Constraint[] constraintsArray;
	// the labels which are available and unavailable to experience this condition.
	protected final long labelsMask;
	protected long incompatibleLabelsMask;
	
	protected Condition(TagCondition tag, List<TagCategory> categoriesList, List<TagEmotion> emotionsList, List<TagMemory> memoriesList, Map<String, TagLabel> labelsMap, Phrase[][] categories) throws CMLDatabaseException {
		// pre-compile the regular expression.
		pattern = Pattern.compile(tag.regexp, flag);
		
		// Creates the condition constraints.
		if (tag.constraintsList != null) {
			// When there is no constraint list this stays null, and available then always returns
			// true.
			constraintsArray = new Constraint[tag.constraintsList.size()];
			for (int i = 0; i < tag.constraintsList.size(); i++) {
				constraintsArray[i] = tag.constraintsList.get(i).toConstraint(emotionsList, memoriesList);
			}
		} else constraintsArray = null;
		
		/* 
		 * Compiles pre- and post-updates.
		 */
		preUpdatesArray = createUpdatesArray(tag.preUpdatesList, categoriesList, emotionsList, memoriesList, labelsMap, categories);
		// compile receives this before the label masks and the pre-update flags are assigned
		// below, so it sees them unset.
		postUpdatesArray = createUpdatesArray(tag.postUpdatesList, categoriesList, emotionsList, memoriesList, labelsMap, categories);
		
		if (preUpdatesArray != null) {
			// The scan stops as soon as both kinds of update have been found.
			for (int i = 0; i < preUpdatesArray.length; i++) {
				Update update = preUpdatesArray[i];
				if (!hasPreUpdatesEmotion && update instanceof UpdateEmotion) hasPreUpdatesEmotion = true;
				if (!hasPreUpdatesMemory && update instanceof UpdateMemory) hasPreUpdatesMemory = true;
				if (hasPreUpdatesEmotion && hasPreUpdatesMemory) break;
			}
		}
		
		// Compiles the labels tag.
		Couple<Long, Long> masks = TagLabel.createBitMasksFromLabels(tag.labels, labelsMap);
		// With no labels returned, both masks are zero.
		if (masks == null) labelsMask = incompatibleLabelsMask = 0l;
		else {
			labelsMask = masks.first;
			incompatibleLabelsMask = masks.second;
		}
	}
	
	private final Update[] createUpdatesArray(List<TagUpdate> updatesList, List<TagCategory> categoriesList, List<TagEmotion> emotionsList, List<TagMemory> memoriesList, Map<String, TagLabel> labelsMap, Phrase[][] categories) throws CMLDatabaseException{
		// updatesList must not be null; an empty list yields null.
		if (updatesList.isEmpty()) return null;
		Update[] updatesArray = new Update[updatesList.size()];
		for (int i = 0; i < updatesList.size(); i++) {
			TagUpdate tagUpdate = updatesList.get(i);
			updatesArray[i] = tagUpdate.compile(categoriesList, emotionsList, memoriesList, this, labelsMap, categories);
		}
		return updatesArray;
	}
	
	/**
	 * Tells if the given string matches the regular expression associated to this Condition.
	 * 
	 * @param message	the string to be tested tested.
	 * @return			<code>true</code>, if the given string matches the regular expression associated to this Condition; <code>false</code> otherwise.
	 */
	public final boolean matches(String message) {
		// find() means the pattern only has to match somewhere in the message. The flags make it
		// case-insensitive, let ^ and $ match at line breaks, and let '.' match newlines.
		Matcher matcher = pattern.matcher(message);
		return matcher.find();
	}
	
    /**
     * Tells if this Condition can be experienced by the given user, with the given parameters, in the given moment and with the given input user message.
     * 
     * @param userAccount	the account of the currently conversing user.
     * @param userMessage	the last user input message.
     * @param labelsMask	a bitmask mapping the labels satisfied.
     * @param parameters	a table of values for the parameters which can be used in the input user message.
     * @param user			the user interacting with the bot.
     * @return				<code>true</code>, if this Condition can be experienced by the given user under the given conditions.
     */
	public boolean available(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String, String> parameters, User user) {
		// Evaluation stops at the first constraint that is not satisfied.
		if (constraintsArray != null) {
			for (int i = 0; i < constraintsArray.length; i++) 
				if (!constraintsArray[i].satisfied(userAccount, userMessage, labelsMask, incompatibleLabelsMask, parameters, user))
					return false;

			// if there is no constraint or all constraints are satisfied, the condition is available.
			return true;
		} else return true;
	}
	
	protected final boolean hasPreUpdates() {
		if (preUpdatesArray != null) return true;
		else return false;
	}
	
	protected final boolean hasPreUpdatesEmotion() {
		return hasPreUpdatesEmotion;
	}
	
	protected final boolean hasPreUpdatesMemory() {
		return hasPreUpdatesMemory;
	}
}
