/*
 * A phrase token that prints the value of a named parameter from the map given at render time; it
 * is available only when that map exists and holds a value for the name.
 */
package lanrefen;

import java.util.Map;
import java.util.regex.Pattern;

final class ParametricToken implements PhraseToken {
	
	private final String parameterName;
	
	protected ParametricToken(String parameterName) {
		this.parameterName = parameterName;
	}
	
	@Override
	public final StringBuilder toStringBuilder(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String, String> parameters, User user, Pattern pattern, int level) {
		String parameterValue = parameters.get(parameterName);
		// A name with no value renders as a bracketed notice rather than failing.
		if (parameterValue == null) return new StringBuilder("[ Missing parameter named \"" + parameterName + "\" ]");
		else return new StringBuilder(parameterValue);
	}

	@Override
	public final boolean isAvailable(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String, String> parameters, Pattern pattern, User user, int level) {
		if (parameters != null && parameters.get(parameterName) != null) return true;
		else return false;
	}
}
