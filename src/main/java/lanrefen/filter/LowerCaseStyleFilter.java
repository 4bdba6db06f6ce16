package lanrefen.filter;

/**
 * This <code>FilterInterface</code> translates all the upper case chars 
 * in the stream to lower case.
 */
public class LowerCaseStyleFilter implements FilterInterface {
	
	/**
	 * The standard filter, constant used as utility.
	 */
	public static final LowerCaseStyleFilter STANDARD_FILTER = new LowerCaseStyleFilter();
	
	/**
	 * Creates a new instance of LowerCaseStyleFilter.
	 */
	public LowerCaseStyleFilter() {
		// for this humble filter there is nothing special to do here
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String applyFilter(final String input) {
		// toLowerCase() uses the default locale, so some letters convert differently depending on
		// the platform.
		return input.toLowerCase();
	}

}
