package lanrefen.filter;

/**
 * This <code>FilterInterface</code> flips characters as upside-down:
 * the text is lower-cased and reversed, and each character that has
 * a known upside-down look-alike is replaced with it. Not all
 * characters have an upside-down version; those are left unchanged.
 */
public class FlipStyleFilter implements FilterInterface {
	
	/**
	 * The standard filter, constant used as utility
	 */
	public static final FlipStyleFilter STANDARD_FILTER = new FlipStyleFilter();
	
	/**
	 * Creates a new instance of FlipStyleFilter.
	 */
	public FlipStyleFilter() {
		// nothing special to do here
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String applyFilter(String input) {
		// Lower-casing first means only the lower-case letters need a case below.
		input = input.toLowerCase();
        // The buffer only supplies the right length; every position is overwritten in the loop.
        StringBuffer buffer = new StringBuffer(input);
        for(int i = 0; i < buffer.length(); ++i) {
            // Characters are read from the end, so the output is reversed: "ab" reads 'b' at i=0
            // and 'a' at i=1, giving "qɐ".
            char c = input.charAt(input.length()-i-1);
            switch(c) {
    			//Numbers not included? Fairly impossible to get all of them.
    			case 'a':
            	    // Buffer and index both use the lowered string, so a length change from
            	    // toLowerCase cannot misalign them.
            	    buffer.setCharAt(i,'\u0250'); // ɐ
            	    break;
                case 'b':
                    buffer.setCharAt(i,'q');      // q
                    break;
                case 'c':
                    buffer.setCharAt(i,'\u0254'); // ɔ
                    break;
                case 'd':
                    buffer.setCharAt(i,'p');      // p
                    break;
                case 'e':
                    buffer.setCharAt(i,'\u01DD'); // ǝ
                    break;
                case 'f':
                    buffer.setCharAt(i,'\u025F'); // ɟ
                    break;
                case 'g':
                    buffer.setCharAt(i,'\u0183'); // ƃ
                    break;
                case 'h':
                    buffer.setCharAt(i,'\u0265'); // ɥ
                    break;
                case 'i':
                    buffer.setCharAt(i,'\u0131'); // ı
                    break;
                case 'j':
                    buffer.setCharAt(i,'\u027E'); // ɾ
                    break;
                case 'k':
                    buffer.setCharAt(i,'\u029E'); // ʞ
                    break;
                case 'm':
                    buffer.setCharAt(i,'\u026F'); // ɯ
                    break;
                case 'n':
                    buffer.setCharAt(i,'u');      // u
                    break;
                case 'r':
                    buffer.setCharAt(i,'\u0279'); // ɹ
                    break;
                case 't':
                    buffer.setCharAt(i,'\u0287'); // ʇ
                    break;
                case 'v':
                    buffer.setCharAt(i,'\u028C'); // ʌ
                    break;
                case 'w':
                    buffer.setCharAt(i,'\u028D'); // ʍ
                    break;
                case 'y':
                    buffer.setCharAt(i,'\u028E'); // ʎ
                    break;
                case '.':
                    buffer.setCharAt(i,'\u02D9'); // ˙
                    break;
                // These mappings go one way: ']' and the other closing marks have no case and are
                // copied unchanged.
                case '[':
                    buffer.setCharAt(i,']');
                    break;
                case '{':
                    buffer.setCharAt(i,'}');
                    break;
                case '(':
                    buffer.setCharAt(i,')');
                    break;
                case '<':
                    buffer.setCharAt(i,'>');
                    break;
                case '?':
                    buffer.setCharAt(i,'\u00BF');//¿
                    break;
                case '!':
                    buffer.setCharAt(i,'\u00A1');//¡
                    break;
                case '\\':
                    buffer.setCharAt(i,',');
                    break;
                case '_':
                    buffer.setCharAt(i,'\u203E');//‾
                    break;
                case '\u2045':
                    buffer.setCharAt(i,'\u2046');//⁆
                    break;
                case '\u2234':
                    buffer.setCharAt(i,'\u2235');//∵
                    break;
                case '\u203F':
                    buffer.setCharAt(i,'\u2040');//⁀
                    break;
                // Copying is required, because the buffer still holds the character from the
                // unreversed position.
                default:
                    buffer.setCharAt(i,c);
            }
        }
        return buffer.toString();
	}

}
