/*
 * Checks one emotion value of the user against a comparison taken from a tag. The constructor
 * resolves the emotion name, ignoring case, to its position in the emotion list. satisfied uses
 * that position to index the user's emotion values and prototypes.
 */
package lanrefen;

import java.util.List;
import java.util.Map;

final class RequiredEmotion implements Constraint {

	/** index of the emotion into the prototype matrix */
	protected final int emoIndex;

	protected final RequiredEmotionType type;

	protected final float value1;

	protected final float value2;


	protected RequiredEmotion(TagRequiredEmotion tag, List<TagEmotion> emotionsList) throws CMLDatabaseException {
		boolean nameFound = false;
		int i = 0;

		// Stops at the first match, so a duplicate name resolves to its earliest position.
		for(TagEmotion emotion : emotionsList) {

			if(tag.emoName.equalsIgnoreCase(emotion.name)) {
				nameFound = true;
				break;
			}

			i++;
		}
		// An unknown name fails at build time instead of at evaluation.
		if(!nameFound)
			throw new CMLDatabaseException(new StringBuilder("Missin emotion named \"").append(tag.emoName).append("\"!").toString());
		emoIndex = i;

		type = tag.type;

		value1 = tag.value1;
		value2 = tag.value2;
	}


	public final boolean satisfied(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String, String> parameters, User user) {
		float emotionValue = user.emotionsMatrix.emotionsValue[emoIndex];

		switch(type) {

		case EQUAL:
			// The cast truncates toward zero before comparing, so a value of 2.7 equals a value1
			// of 2.0.
			return (int)emotionValue == value1;

		case NOT_EQUAL:
			return (int)emotionValue != value1;

		case GREATER:
			return emotionValue > value1;

		case GREATER_EQUAL:
			return emotionValue >= value1;

		case LESS:
			return emotionValue < value1;

		case LESS_EQUAL:
			return emotionValue <= value1;

		case MAX_VALUE:
			// The MAX_VALUE and MIN_VALUE cases compare with the prototype's bounds and ignore
			// value1.
			return emotionValue == user.emotionsMatrix.emotionsPrototype[emoIndex].maxValue;

		case MIN_VALUE:
			return emotionValue == user.emotionsMatrix.emotionsPrototype[emoIndex].minValue;

		case BETWEEN_OPEN:
			// The BETWEEN cases differ only in which ends count; with bounds 1 and 3 and a value
			// of 3, OPEN and MIN fail while MAX and CLOSE pass.
			return emotionValue > value1 && emotionValue < value2;

		case BETWEEN_MAX:
			return emotionValue > value1 && emotionValue <= value2;

		case BETWEEN_MIN:
			return emotionValue >= value1 && emotionValue < value2;

		case BETWEEN_CLOSE:
			return emotionValue >= value1 && emotionValue <= value2;

		default:
			return false;
		}

	}



	protected static enum RequiredEmotionType {

		EQUAL,
		NOT_EQUAL,
		GREATER,
		GREATER_EQUAL,
		LESS,
		LESS_EQUAL,
		MAX_VALUE,
		MIN_VALUE,
		BETWEEN_OPEN,
		BETWEEN_MAX,
		BETWEEN_MIN,
		BETWEEN_CLOSE
	}
}
