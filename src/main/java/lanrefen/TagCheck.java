package lanrefen;

import java.util.List;

import org.xml.sax.Attributes;

/**
 * <p>
 * To implement the <code>&lt;CHECK&gt;</code> tag.
 * </p>
 * <p>
 * It doesn't add any data to the structure of the class
 * {@link TagCondition}.
 * </p>
 */
final class TagCheck extends TagCondition {

	/**
	 * Instantiates a new tag <CODE>CHECK</CODE>. Saves the tag attributes and
	 * the children tags, verifying some of them syntactically.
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
	TagCheck(
		final Attributes attributes,
		final List<TagCategory> categoriesList,
		final List<TagRequired> constraintsList)
		throws CMLDatabaseException {
		// Saves information in the superclass
		super(attributes, categoriesList, constraintsList);
		// Checks for bad attributes
		for (int i = 0; i < attributes.getLength(); i++) {
			final String e = attributes.getLocalName(i);
			if (!"regexp".equals(e)
				&& !"labels".equals(e)
				&& !"emoName".equals(e)
				&& !"emoValue".equals(e)
				&& !"itemName".equals(e)
				&& !"itemValue".equals(e))
				throw new CMLDatabaseException("Uknown attribute \"" + e + "\" in \"CHECK\" tag!");
		}
	}
}
