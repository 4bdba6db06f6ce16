package lanrefen;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Phrase token that yields the text of one capture group of the rule's pattern, matched against
 * the user message.
 */
final class BackSubstitutionToken implements PhraseToken
{
	final protected int backSubstitutionIndex;
	/**
	 * Matches a dollar-delimited token such as "$1$".
	 */
	final protected static Pattern backSubstitution=Pattern.compile("\\$[\\w^\\$]+\\$");
	protected BackSubstitutionToken(int backSubstitutionIndex)
	{
		this.backSubstitutionIndex=backSubstitutionIndex;
	}
	@Override
	final public StringBuilder toStringBuilder(Comparable<?> userAccount,String userMessage,final long labelsMask,final long incompatibleLabelsMask,Map<String,String> parameters,User user,Pattern pattern,int level)
	{
		Matcher matcher=pattern.matcher(userMessage);
		matcher.find();
		// An index beyond the pattern's groups gives placeholder text instead of an exception;
		// index 0 is the whole match. A group that took no part in the match gives empty text.
		if(backSubstitutionIndex > matcher.groupCount())
			return new StringBuilder("[ missing token in back-substitution at \"$").append(backSubstitutionIndex).append("$\" ]");
		String backText=matcher.group(backSubstitutionIndex);
		return new StringBuilder(backText==null?"":backText);
	}
	@Override
	final public boolean isAvailable(Comparable<?> userAccount,String userMessage,final long labelsMask,final long incompatibleLabelsMask,Map<String,String> parameters,Pattern pattern,User user,int level)
	{
		// Never makes a phrase unavailable.
		return true;
	}
}
