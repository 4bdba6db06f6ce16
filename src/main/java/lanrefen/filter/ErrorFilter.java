package lanrefen.filter;

import lanrefen.util.Array;
import lanrefen.util.Rand;

/**
 * This <code>FilterInterface</code> simulates typing errors: a number of
 * letters proportional to the text length is replaced with a randomly
 * chosen adjacent key of the keyboard (substitution errors).
 * <p>
 * Only lower case letters surrounded by other letters are subject to
 * substitution.
 */
public class ErrorFilter implements FilterInterface {
	
	/**
	 * The errors number per character.
	 */
	private float errorsPerCharacter;
	
	/**
	 * The standard errors number per character constant.
	 */
	public static final float ERRORS_PER_CHARACTER = 0.005f;
	
	/**
	 * The remainder: when this value is multiplied for the
	 * string length the result may not be a whole number of errors
	 * but a fractional one. The fractional part, together with the
	 * eventually unused errors, is stored and summed in the next calculation.
	 */
	private float remainder = 0f;
	
	/**
	 * The hard-coded map of the adjacent keys: the row at index
	 * <code>key - 'a'</code> lists the keys adjacent to <code>key</code>.
	 */
	private static final char[][] keysMatrix = {
		{'q','w','s','z'},
		{'v','g','h','n'},
		{'x','d','f','v'},
		{'s','e','r','f','c','x'},
		{'w','s','d','r'},
		{'d','r','t','g','v','c'},
		{'f','t','y','h','b','v'},
		{'g','y','u','j','n','b'},
		{'u','j','k','o'},
		{'h','u','i','k','m'},
		{'j','i','o','l','m'},
		{'k','o','p'},
		{'n','j','k'},
		{'b','h','j','m'},
		{'i','k','l','p'},
		{'o','l'},
		{'a','s','w'},
		{'e','d','f','t'},
		{'a','w','e','d','x','z'},
		{'r','f','g','y'},
		{'y','h','j','i'},
		{'c','f','g','b'},
		{'q','a','s','e'},
		{'z','s','d','c'},
		{'t','g','h','u'},
		{'a','s','x'}
	};

	/**
	 * Creates a new ErrorFilter with the specified errors per character
	 * proportion.
	 * 
	 * @throws IllegalArgumentException if errorsPerCharacter is not into ]0,1[
	 */
	public ErrorFilter(final float errorsPerCharacter) {
		// Both bounds are excluded, so 0 and 1 are rejected.
		if(errorsPerCharacter <= 0f || errorsPerCharacter >= 1f) {
			throw new IllegalArgumentException("Invalid value: "+errorsPerCharacter+"! \"errorsPerCharacter\" must be into ]0,1[!");
		}
		this.errorsPerCharacter = errorsPerCharacter;
	}
	
	/**
	 * Creates a new ErrorFilter initializing the internal variables to the
	 * 0.005f 
	 * 
	 * @see #ERRORS_PER_CHARACTER
	 */
	public ErrorFilter() {
		this(ERRORS_PER_CHARACTER);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String applyFilter(String input) {
		// For example, 0.005 * 150 characters + 0.3 left over = 1.05, giving 1 error now and 0.05
		// carried forward.
		final float errors = errorsPerCharacter * input.length() + remainder;
		final int errorsToDo = (int) errors;
		remainder = errors - errorsToDo;
		// Short texts usually come back unchanged, but their share still builds up in remainder for
		// later calls.
		if(errorsToDo == 0) return input;
		StringBuffer output = new StringBuffer(input);
		int[] random = Array.random(input.length());
		int errorsMade = 0;
        // Positions are tried in the order Array.random gives, stopping once enough letters have
        // been changed.
        for(int i = 0; errorsMade < errorsToDo && i < random.length; ++i) {
            if(canChange(input,random[i])) {
            	final char c = input.charAt(random[i]);
            	output.setCharAt(random[i],findAdjacentKey(c));
            	errorsMade++;
            }
        }
        // Errors that found no changeable position are carried over; if 2 were due and only 1 was
        // placed, remainder grows by 1.
        if(errorsMade < errors) {
        	remainder += (errorsToDo - errorsMade);
        }
		return output.toString();
	}
	
	/**
	 * Returns true if the character at the specified position may be
	 * replaced: it must not be the first or the last character, both its
	 * neighbours must be letters and it must be a lower case letter from
	 * 'a' to 'z', a key of the keyboard map.
	 */
	private boolean canChange(final String s, final int pos) {
		// The ends have no neighbour on one side; excluding them also keeps pos-1 and pos+1 inside
		// the string.
		if(pos == 0 || pos == s.length()-1) return false;
		final char before = s.charAt(pos-1);
		final char after  = s.charAt(pos+1);
		if(!(Character.isLetter(before) && Character.isLetter(after))) {
			return false;
		}
		final char chr = s.charAt(pos);
		if(chr < 'a' || chr > 'z') return false;    // no adjacent keys for it
		return true;
	}
	
	/**
	 * Finds an adjacent key to the incoming character
	 */
	private char findAdjacentKey(final char key) {
		if(key < 'a' || key > 'z') {
			throw new IllegalArgumentException("invalid key: \""+key+"\"! Must be between 'a' and 'z'!");	
		}
		// The row is chosen by key-'a', so keysMatrix must keep 26 rows in alphabetical order.
		final char[] possibilities = keysMatrix[key-'a'];
		return possibilities[Rand.nextInt(possibilities.length)];
	}

}
