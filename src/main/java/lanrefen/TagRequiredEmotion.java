/*
 * Parses a REQUIRED tag that compares an emotion with numbers, and turns it into a RequiredEmotion
 * constraint. The constructor maps the type name, ignoring case, to a RequiredEmotionType. It
 * checks that either value or both min and max are given, then parses the numbers the type needs
 * into value1 and value2. toConstraint builds the constraint once and caches it, and equals lets
 * callers spot identical requirements.
 */
package lanrefen;

import java.util.List;

import org.xml.sax.Attributes;

import lanrefen.RequiredEmotion.RequiredEmotionType;

final class TagRequiredEmotion implements TagRequired {
	protected final String emoName;
	protected final RequiredEmotionType type;
	/**
	 * The value for single-value comparisons, or min for BETWEEN types; zero for MAX_VALUE and
	 * MIN_VALUE.
	 */
	protected final float value1;
	/**
	 * Holds max for BETWEEN types and zero otherwise.
	 */
	protected final float value2;
	
	protected TagRequiredEmotion(Attributes attributes) throws CMLDatabaseException {
		final String _emotion = attributes.getValue("emotion");
		final String _min = attributes.getValue("min");
		final String _max = attributes.getValue("max");
		final String _value = attributes.getValue("value");
		final String _type = attributes.getValue("type");
		
		/* Checks */
		if (_emotion == null) throw new CMLDatabaseException("Missing \"emo\" attribute in \"REQUIRED\" tag!");
		emoName = _emotion;
		
		if (_type == null) throw new CMLDatabaseException("Missing \"type\" attribute in \"REQUIRED\" tag!");
		
		if ("EQUAL".equalsIgnoreCase(_type)) type = RequiredEmotionType.EQUAL;
		else if ("NOT_EQUAL".equalsIgnoreCase(_type)) type = RequiredEmotionType.NOT_EQUAL;
		else if ("GREATER".equalsIgnoreCase(_type)) type = RequiredEmotionType.GREATER;
		else if ("GREATER_EQUAL".equalsIgnoreCase(_type)) type = RequiredEmotionType.GREATER_EQUAL;
		else if ("LESS".equalsIgnoreCase(_type)) type = RequiredEmotionType.LESS;
		else if ("LESS_EQUAL".equalsIgnoreCase(_type)) type = RequiredEmotionType.LESS_EQUAL;
		else if ("MAX_VALUE".equalsIgnoreCase(_type)) type = RequiredEmotionType.MAX_VALUE;
		else if ("MIN_VALUE".equalsIgnoreCase(_type)) type = RequiredEmotionType.MIN_VALUE;
		else if ("BETWEEN".equalsIgnoreCase(_type)) type = RequiredEmotionType.BETWEEN_MAX; // "BETWEEN" is treated as BETWEEN_MAX
		else if ("BETWEEN_OPEN".equalsIgnoreCase(_type)) type = RequiredEmotionType.BETWEEN_OPEN;
		else if ("BETWEEN_MAX".equalsIgnoreCase(_type)) type = RequiredEmotionType.BETWEEN_MAX;
		else if ("BETWEEN_MIN".equalsIgnoreCase(_type)) type = RequiredEmotionType.BETWEEN_MIN;
		else if ("BETWEEN_CLOSE".equalsIgnoreCase(_type)) type = RequiredEmotionType.BETWEEN_CLOSE;
		else throw new CMLDatabaseException("Value \"" + _type + "\" is not valid for attribute \"type\" in \"REQUIRED\" tag!");
		
		// These checks only settle which attributes may appear together; whether the type accepts
		// that choice is checked in the switch below. Example: GREATER with min and max passes
		// here and then fails on the missing value.
		if (_value == null && _min == null && _max == null)
			throw new CMLDatabaseException("Missing \"value\" attribute (or \"min\" and \"max\") in \"REQUIRED\" tag!");
		
		if (_value != null && (_min != null || _max != null))
			throw new CMLDatabaseException("Too many attribute for \"REQUIRED\" tag! Use \"value\" (or \"min\" and \"max\") instead!");
		
		if (_min != null && _max == null)
			throw new CMLDatabaseException("Missing \"max\" attribute in \"REQUIRED\" tag!");
		
		if (_min == null && _max != null)
			throw new CMLDatabaseException("Missing \"min\" attribute in \"REQUIRED\" tag!");
		
		switch (type) {
		case EQUAL:
		case NOT_EQUAL:
		case GREATER:
		case GREATER_EQUAL:
		case LESS:
		case LESS_EQUAL:
			if (_value == null) throw new CMLDatabaseException("Missing \"value\" attribute in \"REQUIRED\" tag!");
			try {
				value1 = Float.parseFloat(_value);
				value2 = 0;
			} catch (NumberFormatException e) {
				throw new CMLDatabaseException("Value \"" + _value + "\" is not valid for attribute \"value\" in \"REQUIRED\" tag!");
			}
			break;
		case BETWEEN_OPEN:
		case BETWEEN_MAX:
		case BETWEEN_MIN:
		case BETWEEN_CLOSE:
			// Reached when value is given instead of min and max, e.g. BETWEEN with value="3";
			// when min is set, the checks above guarantee max is set too.
			if (_min == null) throw new CMLDatabaseException("Missing \"min\" and \"max\" attributes in \"REQUIRED\" tag!");
			try {
				value1 = Float.parseFloat(_min);
			} catch (NumberFormatException e) {
				throw new CMLDatabaseException("Value \"" + _min + "\" is not valid for attribute \"min\" in \"REQUIRED\" tag!");
			}
			try {
				value2 = Float.parseFloat(_max);
			} catch (NumberFormatException e) {
				throw new CMLDatabaseException("Value \"" + _max + "\" is not valid for attribute \"max\" in \"REQUIRED\" tag!");
			}
			break;
		// MAX_VALUE and MIN_VALUE need no number; any value, min or max given is read but ignored.
		default:
			value1 = 0;
			value2 = 0;
		}
		
		/* Check for unknown attributes */
		for (int i=0; i<attributes.getLength(); i++) {
			String attr = attributes.getLocalName(i);
			if (!"emotion".equals(attr) && !"min".equals(attr) && 
					!"max".equals(attr) && !"value".equals(attr) &&
					!"type".equals(attr))
				throw new CMLDatabaseException("Uknown attribute \"" + attr + "\" in \"REQUIRED\" tag!");
		}
	}
	
	@Override
	public final Constraint toConstraint(List<TagEmotion> emotionsList, List<TagMemory> memoriesList) throws CMLDatabaseException {
		// Created on the first call and reused after that, so later calls ignore the lists passed
		// in.
		if (constraint == null)
			constraint = new RequiredEmotion(this, emotionsList);
		return constraint;
	}
	
	private RequiredEmotion constraint = null;
	
	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof TagRequiredEmotion)) return false;
		TagRequiredEmotion c = (TagRequiredEmotion)obj;
		
		// Names compare ignoring case, and the numbers compare exactly.
		if (!emoName.equalsIgnoreCase(c.emoName) || type != c.type || value1 != c.value1 || value2 != c.value2)
			return false;
		
		return true;
	}
	
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		// Prints, for example, [ name GREATER 0.5 0.0 ].
		sb.append("[ ").append(emoName).append(" ").append(type).append(" ").append(value1).append(" ").append(value2).append(" ]");
		return sb.toString();
	}
}
