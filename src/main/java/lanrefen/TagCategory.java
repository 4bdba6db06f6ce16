package lanrefen;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * <p>
 * To implement the <code>&lt;CATEGORY&gt;</code> tag.
 * </p>
 */
final class TagCategory {

	/** The name of this category. */
	protected final String name;

	/** The file name used for debug. */
	protected final String fileName;

	/**
	 * Indicates if this category is reserved and, then, not visible from
	 * outside CML.
	 */
	protected final boolean isPrivate;
	/**
	 * Indicates if this category has the "expand" attribute set to <code>true</code>.
	 */
	protected final boolean expand;
	/** The list of answers attached to this category. */
	protected final List<TagAnswer> answersList;

	/**
	 * Instantiates a new tag <CODE>CATEGORY</CODE>. Saves the tag attributes
	 * and the children tags, verifying some of them syntactically.
	 * @param attributes
	 *            The attributes list of this tag
	 * @param categoriesList
	 *            The list of defined categories
	 * @param fileName
	 *            The file name used for debug
	 * @throws CMLDatabaseException
	 *             Signals a parsing error during XML
	 */
	protected
	TagCategory(
		final Attributes attributes,
		final List<TagCategory> categoriesList,
		final String fileName)
		throws CMLDatabaseException {
		// Gets attributes
		final String name = attributes.getValue("name");
		final String isPrivate = attributes.getValue("private");
		final String expand = attributes.getValue("expand");
		if (name == null)
			throw new CMLDatabaseException("Missing attribute \"name\" in \"CATEGORY\" tag!");
		for (final TagCategory other: categoriesList)
			if (other.name.equalsIgnoreCase(name))
				throw new CMLDatabaseException("Duplicate name \"" + name + "\" for \"CATEGORY\" tag!");
		this.name = name;
		// Checks if number
		boolean isNumber = true;
		try { Integer.valueOf(name); }
		catch (final NumberFormatException e) { isNumber = false; }
		if (isNumber)
			throw new CMLDatabaseException("Value \"" + name + "\" is not valid for attribute \"name\" in \"CATEGORY\" tag!");
		// Initializes the other members of this object
		this.fileName = fileName;
		this.isPrivate = "true".equalsIgnoreCase(isPrivate);
		this.expand = "true".equalsIgnoreCase(expand);
		answersList = new ArrayList<TagAnswer>();
		// Checks for bad attributes
		for (int i = 0; i < attributes.getLength(); i++) {
			final String e = attributes.getLocalName(i);
			if (!"name".equals(e)
				&& !"private".equals(e)
				&& !"export".equals(e)
				&& !"expand".equals(e)
				&& !"labels".equals(e))
				throw new CMLDatabaseException("Uknown attribute \"" + e + "\" in \"CATEGORY\" tag!");
		}
	}

	/**
	 * Instantiates a new private tag <CODE>CATEGORY</CODE> with the given name.
	 * @param categoryName
	 *            The name of the category to be created
	 * @param fileName
	 *            The file name used for debug
	 * @throws CMLDatabaseException
	 *             Signals a parsing error during XML
	 */
	protected
	TagCategory(
		final String categoryName,
		final String fileName)
		throws CMLDatabaseException {
		name = categoryName; isPrivate  = true; this.fileName = fileName; expand = false;
		answersList = new ArrayList<TagAnswer>();
	}
}
