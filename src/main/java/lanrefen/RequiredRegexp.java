/*
 * Renders a phrase to text and searches it with a compiled pattern, with the result optionally
 * inverted.
 */
package lanrefen;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RequiredRegexp implements Constraint {

	protected final Pattern pattern;

	protected final boolean not;

	protected Phrase phrase;


	protected RequiredRegexp(TagRequiredRegexp tag) throws CMLDatabaseException {
		// Flags: case is ignored, ^ and $ match at each line, and dot matches newlines.
		this.pattern = Pattern.compile(tag.regexp, Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL);
		not = tag.not;
	}


	public final boolean satisfied(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String, String> parameters, User user) {
		// An unavailable phrase fails the constraint whatever the value of not.
		if(!phrase.isAvailable(userAccount, userMessage, 1, 0, parameters, null, user, 0))
			return false;
		String target = phrase.toStringBuilder(userAccount, userMessage, labelsMask, incompatibleLabelsMask, parameters, user, null).toString();
		Matcher matcher = pattern.matcher(target);
		// find matches anywhere in the text; the XOR inverts the result when not is true.
		return not ^ matcher.find();
	}
}
