package lanrefen;

import lanrefen.util.Couple;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * <p>
 * To implement the <code>&lt;ANSWER&gt;</code> tag.
 * </p>
 */
final class TagAnswer implements Comparable<TagAnswer> {

	/**
	 * The list of the required constraints that a variable must satisfy to use
	 * this answer. If this attribute is <code>null</code>, there are not
	 * constraints to use this answer.
	 */
	protected final List<TagRequired> constraintsList;
	
	/** The answer. */
	protected CMLString text;

	/**
	 * The priority of this answer, as decoded by {@link PriorityDecoder}.
	 */
	protected final int priority;

	/**
	 * Indicates if this answer is marked as refused.
	 */
	protected final boolean refused;
	/**
	 * The language used if the answer has the "script" attribute.
	 */
	protected final String language;
	/**
	 * The list of the attributes for this answer. The name and the value of the attributes are stored in the
	 * {@link Couple}. For answers created from a plain text string, the list is <code>null</code>.
	 */
	protected final List<Couple<String, CMLString>> attributesList;
	/**
	 * The labels of this answer, if there are any. The labels are separated by "<code>|</code>". When this
	 * {@link TagAnswer} will be compiled into a {@link Phrase}, its {@link Phrase#labelsMask} will contain the
	 * bit masks created from the labels specified in this attribute.
	 */
	protected final String labels;
	/**
	 * Instantiates a new tag <CODE>ANSWER</CODE> from a plain text string.
	 * @param text
	 *            The plain text string to be stored into the new tag
	 * @param categoriesList
	 *            The list of defined categories
	 * @throws CMLDatabaseException
	 *             Signals a parsing error during XML
	 */
	protected
	TagAnswer(
		final String text,
		final List<TagCategory> categoriesList)
		throws CMLDatabaseException {
		// Compiles the text
		this.text = new CMLString(text, categoriesList);
		refused = false;
		priority = 0;			
		constraintsList = null;
		attributesList = null;
		language = null;
		labels = null;
	}

	/**
	 * Instantiates a new tag <CODE>ANSWER</CODE> parsing the XML attributes.
	 * @param attributes
	 *            The attributes list of this tag
	 * @param categoriesList
	 *            The list of defined categories
	 * @param constraintsList The list of "required" tags before this answer
	 * @param currentLabels The labels inherited by this answer
	 * @throws CMLDatabaseException
	 *             Signals a parsing error during XML
	 */
	protected
	TagAnswer(
		final Attributes attributes,
		final List<TagCategory> categoriesList,
		final List<TagRequired> constraintsList,
		final String currentLabels)
		throws CMLDatabaseException {
		// Gets attributes and children tags
		final String text = attributes.getValue("text");
		final String priority = attributes.getValue("priority");
		final String refused = attributes.getValue("refused");
		final String script = attributes.getValue("script");
		final String language = attributes.getValue("language");
		final String labels = attributes.getValue("labels");
		if (text != null && script != null)
			throw new CMLDatabaseException("Attribute \"text\" and \"script\" cannot be in the same \"ANSWER\" tag!");
		if (constraintsList != null && !constraintsList.isEmpty()) {
			this.constraintsList = new ArrayList<TagRequired>(constraintsList.size());
			for (final TagRequired c: constraintsList)
				this.constraintsList.add(c);
		}
		else this.constraintsList = null;
		// Compile the text. With neither attribute, the parser sets it from the body text when the
		// tag ends.
		if (script == null) {
			this.text = (text == null ? null : new CMLString(text, categoriesList));
			this.language = null;
		}
		else {
			this.text = new CMLString(script, categoriesList);
			if (language == null)
				this.language = "JavaScript";
			else this.language = language;
		}
		// Translates priority
		this.priority = PriorityDecoder.decode(priority);
		this.refused = "true".equalsIgnoreCase(refused);
		// Compiles labels
		String labelsTemp = "";
		if (labels != null)
			labelsTemp += labels;
		if (labelsTemp.length() != 0 && currentLabels != null)
			labelsTemp += "|";
		if (currentLabels != null)
			labelsTemp += currentLabels;
		if (labelsTemp.length() != 0)
			this.labels = labelsTemp;
		else this.labels = null;
		// Checks if there are other attributes: if exist, they are used as tagged text
		attributesList = new ArrayList<Couple<String,CMLString>>();
		for (int i = 0; i < attributes.getLength(); i++) {
			final String attributeName = attributes.getQName(i);
			final String attributeValue = attributes.getValue(i);
			if (attributeName.equals("text") || attributeName.equals("priority") || attributeName.equals("multi") || attributeName.equals("refused") || attributeName.equals("language") || attributeName.equals("script") || attributeName.equals("labels"))
				continue;
			final CMLString cmlString = new CMLString(attributeValue, categoriesList);
			attributesList.add(new Couple<String, CMLString>(attributeName, cmlString));
		}
	}

	/**
	 * Compiles this {@link TagAnswer} into a {@link Phrase}.
	 * @param phrase The phrase to be generated
	 * @param categoriesArray
	 *            An array containing all the defined categories
	 * @param categoriesList
	 *            The list of the categories that can be compiled at this point
	 * @param emotionsList
	 *            The list of the defined emotions
	 * @param memoriesList
	 *            The list of the defined memories
	 * @param labelsMap
	 *            The map containing all the labels
	 * @throws CMLDatabaseException
	 *             Signals a parsing error during XML
	 */
	protected final
	void compileIntoPhrase(
		final Phrase phrase,
		final Phrase[][] categoriesArray,
		final List<TagCategory> categoriesList,
		final List<TagEmotion> emotionsList,
		final List<TagMemory> memoriesList,
		final Map<String, TagLabel> labelsMap)
		throws CMLDatabaseException {
		// Compiles labels
		final Couple<Long, Long> masks = TagLabel.createBitMasksFromLabels(labels, labelsMap);
		if (masks == null) {
			phrase.labelsMask = 0; phrase.incompatibleLabelsMask = 0;
		}
		else {
			phrase.labelsMask = masks.first; phrase.incompatibleLabelsMask = masks.second;
		}
		// Compiles the script
		if (language == null)
			text.compileIntoPhrase(phrase, refused, categoriesArray, categoriesList, memoriesList, labelsMap);
		else {
			final Phrase sourceCode = new Phrase();
			text.compileIntoPhrase(sourceCode, false, categoriesArray, categoriesList, memoriesList, labelsMap);
			final ScriptToken scriptToken = new ScriptToken(sourceCode, language);
			phrase.tokens = new PhraseToken[] {scriptToken};
			phrase.refused = refused;
		}
		// Copies the priority
		phrase.priority = priority;
		// Creates the constraints array for the "required" tags
		phrase.createConstraintsArray(constraintsList, emotionsList, memoriesList);
		// Compiles the list of the attributes associated to this answer
		phrase.attributesArray = CMLDatabaseFactory.compileAttributesList(
			attributesList,
			categoriesList,
			memoriesList,
			labelsMap,
			categoriesArray);
	}

	/**
	 * Compares the priority of this {@link TagAnswer} with the priority of
	 * <code>o</code>, using {@link PriorityDecoder#compare}.
	 */
	@Override
	public final
	int compareTo(final TagAnswer o) {
		return PriorityDecoder.compare(priority, o.priority);
	}
}
