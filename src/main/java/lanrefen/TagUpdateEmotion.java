/*
 * Holds an UPDATE tag that changes one emotion and compiles it into the matching UpdateEmotion
 * subclass. emoValue is either MIN_VALUE, MAX_VALUE, or an operator character ('+', '-' or '=')
 * followed by a float. The emotion name is looked up by index in emotionsList at compile time, not
 * while parsing.
 */
package lanrefen;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

final class TagUpdateEmotion extends TagUpdate {
	protected final String emoName;
	protected final String emoValue;
	
	/**
	 * Both "emotion" and "value" are required. Only those two and "postpone" are allowed, and
	 * "postpone" is accepted but not stored.
	 */
	protected TagUpdateEmotion(Attributes attributesXML, List<TagRequired> constraintsList) throws CMLDatabaseException {
		super(constraintsList);

		String emotion = attributesXML.getValue("emotion");
		String value = attributesXML.getValue("value");
		
		if (emotion == null) {
			throw new CMLDatabaseException("Missing attribute \"emotion\" in \"UPDATE\" tag!");
		}
		else {
			this.emoName = emotion;
		}

		if (value == null) {
			throw new CMLDatabaseException("Missing attribute \"value\" in \"UPDATE\" tag!");
		}
		else {
			this.emoValue = value;
		}
		
		for (int a = 0; a < attributesXML.getLength(); a ++) {
			// Attributes are checked by their local names here, unlike TagRule, which uses
			// qualified names.
			String attribute = attributesXML.getLocalName(a);

			if (!("emotion".equals(attribute) || "value".equals(attribute) || "postpone".equals(attribute))) {
					throw new CMLDatabaseException("Uknown attribute \"" + attribute + "\" in \"UPDATE\" tag!");
			}
		}
	}
	
	/**
	 * Builds an update with no constraints, so the compiled Update is always available.
	 */
	protected TagUpdateEmotion(String emoName, String emoValue) {
		super(null);
		
		this.emoName = emoName;
		this.emoValue = emoValue;
	}
	
	/**
	 * Resolves the emotion to the index of the first entry in emotionsList whose name is equal,
	 * with case counted. It then picks an Update subclass from emoValue and throws if either step
	 * fails.
	 */
	@Override
	public Update compile(List<TagCategory> categoriesList, List<TagEmotion> emotionsList, List<TagMemory> memoriesList, Condition condition, Map<String, TagLabel> labelsMap, Phrase[][] categoriesArray) throws CMLDatabaseException {
		boolean exists;
		int emoIndex = -1;
		
		exists = false;
		for(int e = 0; e < emotionsList.size(); e ++) {
			TagEmotion tag = emotionsList.get(e);
			
			if (this.emoName.equals(tag.name)) {
				exists = true;
				emoIndex = e;
				
				break;
			}
		}
		
		if (!exists) {
			throw new CMLDatabaseException("Cannot find the emotion named \"" + this.emoName + "\"!");
		}
		
		// The two keywords are checked before any parsing, so "MIN_VALUE" never reaches the
		// operator switch.
		if ("MIN_VALUE".equals(this.emoValue)) {
			return (new UpdateEmotion.MinValue(this, emotionsList, memoriesList, emoIndex));
        }
        else if ("MAX_VALUE".equals(this.emoValue)) {
			return (new UpdateEmotion.MaxValue(this, emotionsList, memoriesList, emoIndex));
        }
		
		float value;
		// An empty value would make charAt(0) and substring(1) fail, so it is refused first.
		if (this.emoValue.length() == 0)
			throw new CMLDatabaseException("Missing value for update emotion in tag \"UPDATE\"!");
		// the first character is the operator, the rest is the number
		String stringEmoValue = this.emoValue.substring(1);

		// A lone operator such as "+" leaves an empty number string, which makes parseFloat throw;
		// that failure is reported as an invalid number.
		try {
			value = Float.parseFloat(stringEmoValue);
		}
		catch (Exception e) {
			throw new CMLDatabaseException("Value \"" + stringEmoValue + "\" is not valid number for update emotion in tag \"UPDATE\"!");
		}

		// For example, "+2.5" gives AddValue with 2.5, "-1" gives SubValue with 1, and "=0" gives
		// SetValue with 0. Any other first character, as in "*2", is refused.
		switch(this.emoValue.charAt(0)) {
	        case '+':
	        	return (new UpdateEmotion.AddValue(this, emotionsList, memoriesList, emoIndex, value));
	        case '-':
	        	return (new UpdateEmotion.SubValue(this, emotionsList, memoriesList, emoIndex, value));
	        case '=':
	        	return (new UpdateEmotion.SetValue(this, emotionsList, memoriesList, emoIndex, value));
	        default:
	            throw new CMLDatabaseException("Operator \"" + this.emoValue.charAt(0) + "\" is not valid in tag \"UPDATE\"!");
		}
	}
}
