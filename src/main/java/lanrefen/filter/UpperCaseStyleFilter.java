package lanrefen.filter;

/**
 * This <code>FilterInterface</code> translates all the texts in the stream 
 * to upper case.
 * It must be noted that the text of the input phrase is otherwise
 * unvaried.
 */
public class UpperCaseStyleFilter implements FilterInterface {
	
	/**
	 * The standard filter, constant used as utility.
	 */
	public static final UpperCaseStyleFilter STANDARD_FILTER = new UpperCaseStyleFilter();
	
	/**
	 * Creates a new instance of UpperCaseStyleFilter.
	 */
	public UpperCaseStyleFilter() {
		// nothing special to do here
	}

	/**
	 * {@inheritDoc}
	 */
	public String applyFilter(final String input) {
		// toUpperCase() uses the default locale and may lengthen the text, as 'ß' becomes "SS".
		return input.toUpperCase();
	}

}
