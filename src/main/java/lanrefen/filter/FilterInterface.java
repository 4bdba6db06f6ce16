package lanrefen.filter;

/**
 * A <code>FilterInterface</code> object must override the 
 * {@link #applyFilter} method; its purpose is to apply a 
 * a filter over a phrase. As possible examples of filters 
 * there are: downcase-only filter, upcase-only filter,
 * anagram filter, l33t filter, etc..
 * <h3>Implementing a filter</h3>
 * <p>
 * Below is a simple example of filter that encrypt phrases with a
 * simple caesar cryptography algorithm:
 * <blockquote><pre>
 *     public class CesirResponsesFilter implements FilterInterface {
 *         public String applyFilter(final String phrase) {
 *              final int alfLength = ALFABETH.length();
 *              StringBuffer buf = new StringBuffer(phrase);
 *              for(int l = 0; l < buf.length(); ++l) {
 *                  final char c = Character.toUpperCase(buf.charAt(l));
 *                  final int pos = ALFABETH.indexOf(c)+POSITION_INCREMENT;
 *                  buf.setCharAt(l,ALFABETH.charAt(pos%alfLength));
 *              }
 *              return buf.toString();
 *         }
 * 
 *         public static final int POSITION_INCREMENT = 3;
 * 
 *         public static final String ALFABETH = 
 *             "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
 *     } 
 * </pre></blockquote>
 */
public interface FilterInterface {

	/**
	 * Applies a filter over a phrase.
	 * 
	 * @param input the input subject to filter.
	 * 
	 * @return the filtered result
	 */
	String applyFilter(final String input);
}
