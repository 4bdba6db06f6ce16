package lanrefen;

import java.util.List;

import org.xml.sax.Attributes;

/**
 * <p>
 * To implement the <code>&lt;EMOTION&gt;</code> tag.
 * </p>
 */
final class TagEmotion {

	/** The unique name of this emotion. */
	protected final String name;
	
	/**
	 * The minimum value of the emotion.
	 * This value cannot be greater than {@link TagEmotion#maxValue}.
	 */
	protected final float minValue;
	
	/** The maximum emotion value; see {@link TagEmotion#minValue}. */
	protected final float maxValue;
	
	/**
	 * The initial value for the emotion.
	 * This value must be between {@link TagEmotion#minValue} and {@link TagEmotion#maxValue}.
	 */
	protected final float initialValue;
	
	/**
	 * The decay of the emotion.
	 */
	protected final float decay;

	/**
	 * Instantiates a new tag <CODE>EMOTION</CODE>. Saves the tag attributes and
	 * the children tags, verifying some of them syntactically.
	 * @param attributes
	 *            The attributes list of this tag
	 * @param emotionsList
	 *            The list of the defined emotions, checked for duplicate names
	 * @throws CMLDatabaseException
	 *             Signals a parsing error during XML
	 */
	protected
	TagEmotion(
		final Attributes attributes,
		final List<TagEmotion> emotionsList)
		throws CMLDatabaseException {
		// Gets and parses the attributes
		final String name = attributes.getValue("name");
		final String minValue = attributes.getValue("minValue");
		final String maxValue = attributes.getValue("maxValue");
		final String initialValue = attributes.getValue("initialValue");
		final String decay = attributes.getValue("decay");
		if (name == null)
			throw new CMLDatabaseException("Missing attribute \"name\" in \"EMOTION\" tag!");
		// Checks the list of emotions for duplicate names
		for (final TagEmotion other: emotionsList)
			if (other.name.equalsIgnoreCase(name))
				throw new CMLDatabaseException("Duplicate name \"" + name + "\" for \"EMOTION\" tag!");
		this.name = name;
		// Checks the bounds of the emotion
		if (minValue == null)
			this.minValue = 0;
		else {
			try { this.minValue = Float.parseFloat(minValue); }
			catch (final NumberFormatException e)
				{ throw new CMLDatabaseException("Value \"" + minValue + "\" is not valid for attribute \"minValue\" in \"EMOTION\" tag!"); }
		}
		if (maxValue == null)
			this.maxValue = Float.POSITIVE_INFINITY;
		else {
			try { this.maxValue = Float.parseFloat(maxValue); }
			catch (final NumberFormatException e)
				{ throw new CMLDatabaseException("Value \"" + maxValue + "\" is not valid for attribute \"maxValue\" in \"EMOTION\" tag!"); }
		}
		if (this.minValue > this.maxValue)
			throw new CMLDatabaseException("\"minValue\" cannot be grater than \"maxValue\" in \"EMOTION\" tag!");
		// Gets the initial value of the emotion
		if (initialValue != null) {
			try { this.initialValue = Float.parseFloat(initialValue); }
			catch (final NumberFormatException e)
				{ throw new CMLDatabaseException("Value \"" + initialValue + "\" is not valid for attribute \"initialValue\" in \"EMOTION\" tag!"); }
			if (this.initialValue > this.maxValue || this.initialValue < this.minValue)
				throw new CMLDatabaseException("Value for \"initialValue\" out of range in \"EMOTION\" tag!");
		}
		else if (this.minValue <= 0 && this.maxValue >= 0)
			this.initialValue = 0; // The value 0 is included into the interval [minValue, maxValue]
		else if (this.maxValue <= 0)
			this.initialValue = this.maxValue;
		else this.initialValue = this.minValue;
		// Gets the decay
		if (decay != null) {
			try { this.decay = Float.parseFloat(decay); }
			catch (final NumberFormatException e)
				{ throw new CMLDatabaseException("Value \"" + decay + "\" is not valid for attribute \"decay\" in \"EMOTION\" tag!"); }
		}
		else
			this.decay = 0.5f;
		// Checks for bad attributes
		for (int i = 0; i < attributes.getLength(); i++) {
			final String e = attributes.getLocalName(i);
			if (!"name".equals(e)
				&& !"minValue".equals(e)
				&& !"maxValue".equals(e)
				&& !"initialValue".equals(e)
				&& !"decay".equals(e))
				throw new CMLDatabaseException("Uknown attribute \"" + e + "\" in \"EMOTION\" tag!");
		}
	}
}
