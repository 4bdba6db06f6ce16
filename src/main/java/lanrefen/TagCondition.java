package lanrefen;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * <p>
 * To implement the <code>&lt;RULE&gt;</code> or the <code>&lt;CHECK&gt;</code>
 * tag.
 * </p>
 */
abstract class TagCondition {
	
	/** The regular expression that triggers this condition. */
	protected final String regexp;
	
	/**
	 * The list of the required constraints that a variable must satisfy to match
	 * this condition. If this attribute is <code>null</code>, there are not
	 * constraints to use this condition.
	 */
	protected final List<TagRequired> constraintsList;
	
	/**
	 * Indicates if the child of this tag can contain {@link TagUpdateEmotion} or not:
	 * it is <code>false</code> if a {@link TagUpdateEmotion} is defined using the
	 * attributes of this object.
	 */
	protected final boolean tagUpdateEmotionAllowed;
	
	/**
	 * Like for {@link #tagUpdateEmotionAllowed} but for {@link TagUpdateMemory}.
	 */
	protected final boolean tagUpdateMemoryAllowed;
	
	/**
	 * The list of updates for the emotions or memories, to be executed before
	 * the answer is executed.
	 */
	protected final List<TagUpdate> preUpdatesList;
	
	/**
	 * The list of updates for the emotions or memories, to be executed after
	 * the answer is executed.
	 */
	protected final List<TagUpdate> postUpdatesList;
	/**
	 * The labels of this condition, if there are any.
	 */
	protected final String labels;

	/**
	 * Instantiates a new tag <CODE>RULE</CODE> or <CODE>CHECK</CODE>. Saves the
	 * tag attributes and the children tags, verifying some of them
	 * syntactically.
	 * @param attributes
	 *            The attributes list of this tag
	 * @param categoriesList
	 *            The list of defined categories
	 * @param constraintsList
	 *            The list of the "required" tags before this one
	 * @throws CMLDatabaseException
	 *             Signals a parsing error during XML
	 */
	protected
	TagCondition(
		final Attributes attributes,
		final List<TagCategory> categoriesList,
		final List<TagRequired> constraintsList)
		throws CMLDatabaseException {
		// Gets attributes
		final String regexp = attributes.getValue("regexp");
		final String emoName = attributes.getValue("emoName");
		final String emoValue = attributes.getValue("emoValue");
		final String itemName = attributes.getValue("itemName");
		final String itemValue = attributes.getValue("itemValue");
		final String labels = attributes.getValue("labels");
		if (regexp == null)
			throw new CMLDatabaseException("Missing attribute \"regexp\" in \"RULE\" or \"CHECK\" tag!");
		this.regexp = regexp;
		// Gets the list of the "required" constraints
		if (constraintsList != null && !constraintsList.isEmpty()) {
			this.constraintsList = new ArrayList<TagRequired>(constraintsList.size());
			for (final TagRequired c: constraintsList)
				this.constraintsList.add(c);
		}
		else this.constraintsList = null;
		// Gets the list of updates
		preUpdatesList = new ArrayList<TagUpdate>(); postUpdatesList = new ArrayList<TagUpdate>();
		// Updates emotion from attributes
		if (emoName != null && emoValue == null)
			throw new CMLDatabaseException("Missing attribute \"emoValue\" in \"RULE\" or \"CHECK\" tag!");
		else if (emoName == null && emoValue != null)
			throw new CMLDatabaseException("Missing attribute \"emoName\" in \"RULE\" or \"CHECK\" tag!");
		else if (emoName != null && emoValue != null) {
			final TagUpdateEmotion update = new TagUpdateEmotion(emoName, emoValue);
			preUpdatesList.add(update);
			tagUpdateEmotionAllowed = false;
		}
		else tagUpdateEmotionAllowed = true;
		// Updates memory from attributes
		if (itemName != null && itemValue == null)
			throw new CMLDatabaseException("Missing attribute \"itemValue\" in \"RULE\" or \"CHECK\" tag!");
		else if (itemName == null && itemValue != null)
			throw new CMLDatabaseException("Missing attribute \"itemName\" in \"RULE\" or \"CHECK\" tag!");
		else if (itemName != null && itemValue != null) {
			final TagUpdateMemory update = new TagUpdateMemory(itemName, itemValue, categoriesList);
			preUpdatesList.add(update);
			tagUpdateMemoryAllowed = false;
		}
		else tagUpdateMemoryAllowed = true;
		this.labels = labels;
	}
}
