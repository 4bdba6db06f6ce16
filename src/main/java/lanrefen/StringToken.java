package lanrefen;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * A {@link StringToken} is a token that always corresponds to its
 * associated string.
 */
final class StringToken implements PhraseToken {

	/** The string corresponding to this {@link StringToken}. */
	protected final StringBuilder string;

	/**
	 * Creates a new {@link StringToken}.
	 * @param string The string to be wrapped into a single token
	 */
	protected
	StringToken(final StringBuilder string) {
		this.string = string;
		string.trimToSize();
	}
	
	@Override
	public
	StringBuilder toStringBuilder(
		final Comparable<?> userAccount,
		final String userMessage,
		final long labelsMask,
		final long incompatibleLabelsMask,
		final Map<String, String> parameters,
		final User user,
		final Pattern pattern,
		final int level) {
		return string;
	}
	
	@Override
	public
	boolean isAvailable(
		final Comparable<?> userAccount,
		final String userMessage,
		final long labelsMask,
		final long incompatibleLabelsMask,
		final Map<String, String> parameters,
		final Pattern pattern,
		final User user,
		final int level) {
		return true;
	}
}
