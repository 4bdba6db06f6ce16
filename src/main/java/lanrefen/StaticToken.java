package lanrefen;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * A {@link StaticToken} is a token whose value doesn't depend on the labels
 * or parameters with which the method {@link PhraseToken#toStringBuilder} is
 * called. It depends on the kind of the token, that indicates if the
 * token corresponds to the user's account or to the user's message.
 */
final class StaticToken implements PhraseToken {

	/**
	 * Represents the type of a {@link StaticToken}.
	 */
	protected
	enum TokenType {
		/** The token represents the user's account. */
		USER_ACCOUNT,
		/** The token represents the user's message. */
		USER_MESSAGE
	};
	private TokenType type;
	
	/**
	 * Creates a new {@link StaticToken}
	 * @param tokenName Name of the token type
	 */
	protected
	StaticToken(final String tokenName) {
		if ("USER_ACCOUNT".equalsIgnoreCase(tokenName))
			type = TokenType.USER_ACCOUNT;
		else if ("USER_MESSAGE".equalsIgnoreCase(tokenName))
			type = TokenType.USER_MESSAGE;
		else
			type = null;
	}
	
	/**
	 * Returns a {@link StringBuilder} containing the user's account or the user's message.
	 */
	@Override
	public final
	StringBuilder toStringBuilder(
		final Comparable<?> userAccount,
		final String userMessage,
		final long labelsMask,
		final long incompatibleLabelsMask,
		final Map<String, String> parameters,
		final User user,
		final Pattern pattern,
		final int level) {
		switch(type) {
		case USER_ACCOUNT : return new StringBuilder(userAccount.toString());
		case USER_MESSAGE : return new StringBuilder(userMessage);
		default:
			return new StringBuilder("Invalid static token type: \"" + type + "\"");
		}
	}
	
	/**
	 * Returns always true.
	 */
	@Override
	public final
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
