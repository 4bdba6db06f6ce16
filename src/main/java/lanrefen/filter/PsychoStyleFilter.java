package lanrefen.filter;

import lanrefen.util.Rand;

/**
 * This <code>FilterInterface</code> randomly replaces lower case letters
 * with similar-looking symbols.
 */
public class PsychoStyleFilter implements FilterInterface {
	
	/**
	 * The standard filter, constant used as utility
	 */
	public static final PsychoStyleFilter STANDARD_FILTER = new PsychoStyleFilter();
	
	/**
	 * Creates a new instance of PsychoStyleFilter.
	 */
	public PsychoStyleFilter() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String applyFilter(final String input) {
		final StringBuffer buf = new StringBuffer(input);
        for(int i = 0; i < buf.length(); ++i){
            // Each character gets its own independent random decision.
            if(Rand.nextBoolean()) {
            	final char c = buf.charAt(i);
            	// Characters outside 'a' to 'z' are returned as they are, so upper case, digits
            	// and punctuation never change.
            	buf.setCharAt(i,findSubstitute(c));
            }
        }
        return buf.toString();
	}

	/**
	 * The alphabet matrix: the row at index <code>c - 'a'</code> lists
	 * the symbols that may substitute <code>c</code>.
	 */
	private static final char[][] charsMatrix = {
		{'a','ð','å','Å','ª','Á','ã','Ã','A'},
		{'b','ß','3','B'},
		{'c','Ç','ç','©','¢','C','<',},
		{'d','ð','Ð','D'},
		{'e','€','E'},
		{'f','ƒ','F'},
		{'g','G'},
		{'h','µ','H'},
		{'i','|','|','ï','ì','¡','¦','I'},
		{'j','¿','J'},
		{'k','K'},
		{'l','£','¿','L'},
		{'m','M'},
		{'n','ñ','Ñ','N'},
		{'o','ø','Ø','º','°','¤','Õ','O'},
		{'p','þ','Þ','P'},
		{'q','¶','Q'},
		{'r','®','R'},
		{'s','§','$','S'},
		{'t','T','+','†'},
		{'u','ü','µ','U'},
		{'v','V'},
		{'w','W'},
		{'x','×','X'},
		{'y','ÿ','¥','Y'},
		{'z','Z'}
	};
		
	/**
	 * Finds a substitute simbol of the incoming character
	 */
	private char findSubstitute(final char key) {
		if(key < 'a' || key > 'z') {
			return key;
		}
		// The row is picked by key-'a', so charsMatrix must keep 26 rows in alphabetical order.
		final char[] possibilities = charsMatrix[key-'a'];
		// Every row starts with the letter itself, so a chosen character can still come out
		// unchanged.
		return possibilities[Rand.nextInt(possibilities.length)];
	}
}
