package lanrefen.filter;

/**
 * This <code>FilterInterface</code> replaces several characters
 * with superficially-similar number approximations (leet style):
 * a is replaced with 4, e with 3, i with 1, o with 0, s with 5 and
 * t with 7, regardless of case.
 */
public class NumberStyleFilter implements FilterInterface {
	
	/**
	 * The standard filter, constant used as utility.
	 */
	public static final NumberStyleFilter STANDARD_FILTER = new NumberStyleFilter();
	
	/**
	 * Creates a new instance of NumberStyleFilter.
	 */
	public NumberStyleFilter() {
		// for this humble filter there is nothing special to do here
	}
	
	/**
	 * Applies the 1337 filter to some input.
	 */
	@Override
	public String applyFilter(final String input) {
		StringBuffer buf = new StringBuffer(input);
        for(int i = 0; i < buf.length(); ++i){
            // Each character is replaced in place, so the length never changes; for example,
            // "Test" becomes "7357".
            switch(buf.charAt(i)) {
                case 'a':
                // Both cases map to the same digit, so the original case is lost.
                case 'A': buf.setCharAt(i,'4'); break;
                case 'e':
                case 'E': buf.setCharAt(i,'3'); break;
                case 'i':
                case 'I': buf.setCharAt(i,'1'); break;
                case 'o':
                case 'O': buf.setCharAt(i,'0'); break;
                case 's':
                case 'S': buf.setCharAt(i,'5'); break;
                case 't':
                case 'T': buf.setCharAt(i,'7'); break;
                default: break;
            }
        }
        return buf.toString();
	}

}
