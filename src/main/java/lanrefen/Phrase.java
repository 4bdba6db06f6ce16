/*
 * Holds a sequence of tokens that are rendered one after another, plus optional constraints, label
 * masks, attributes and a priority. isAvailable rejects the phrase on a label clash, a failed
 * constraint or any unavailable token. toStringBuilder joins the tokens' text and then rewrites
 * caret escapes. In both methods the caller's masks are ORed with this phrase's own masks before
 * being passed down. compareTo sorts phrases by priority, with higher values first.
 */
package lanrefen;

import lanrefen.util.Couple;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a phrase (that could include the text to output, a special tag...)
 */
class Phrase implements PhraseToken, Comparable<Phrase> {


	/**
	 * Both isAvailable and toStringBuilder dereference this array, so it must be set before either
	 * is called; toStringBuilder also uses it as its lock.
	 */
	protected PhraseToken[] tokens;

	/**
	 * A null value means the phrase has no constraints, and isAvailable skips the constraint
	 * check.
	 */
	protected Constraint[] constraintsArray;

	protected boolean refused = false;

	/**
	 * Used only by compareTo, through PriorityDecoder.compare, so a higher number sorts earlier.
	 */
	protected int priority;

	/** bot attributes attached to this phrase */
	protected Couple<String, Phrase>[] attributesArray;

	/** label mask of the labels attached to this phrase */
	protected long labelsMask;
	/** incompatible label mask of the incompatible labels attached to this phrase */
	protected long incompatibleLabelsMask;


	protected Phrase(Constraint[] constraintsArray) {
		this.constraintsArray = constraintsArray;
	}


	protected Phrase(PhraseToken[] tokens) {
		this.tokens = tokens;
	}


	//! default phrase constructor
	protected Phrase() {}


	protected Phrase(List<PhraseToken> tokensList, Constraint[] constraintsArray) {
		insertTokensList(tokensList);
		this.constraintsArray = constraintsArray;
	}


	/**
	 * Creates the final array of constraint, actually null if nothing.
	 */
	protected void createConstraintsArray(List<TagRequired> constraintsList, List<TagEmotion> emotionsList, List<TagMemory> memoriesList) throws CMLDatabaseException {
		// An empty or null list gives a null array rather than an empty one, which isAvailable
		// reads as "no constraints".
		if(constraintsList == null || constraintsList.isEmpty())
			constraintsArray = null;
		else {
			constraintsArray = new Constraint[constraintsList.size()];
			int i = 0;
			for(TagRequired required : constraintsList) {
				// Each TagRequired is converted in list order against the same emotion and memory
				// lists, so array positions follow the list.
				constraintsArray[i] = required.toConstraint(emotionsList, memoriesList);
				i++;
			}
		}
	}


	/**
	 * Inserts a list of PhraseToken into the final array.
	 *
	 * @param tokensList list of tokens
	 */
	protected final void insertTokensList(List<PhraseToken> tokensList) {
		// Sizing the array to the list lets toArray fill this same array.
		tokens = new PhraseToken[tokensList.size()];
		tokens = tokensList.toArray(tokens);
	}


	//! inherited methods

	public final StringBuilder toStringBuilder(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String,String> parameters, User user, Pattern pattern, int level) {
		StringBuilder string = new StringBuilder();
		synchronized(tokens) {
			for(PhraseToken token : tokens) {
				// Each token sees the caller's labels plus this phrase's labels, so labels pile up
				// as phrases nest; for example, caller mask 0b01 and phrase mask 0b10 give 0b11.
				string.append(token.toStringBuilder(userAccount, userMessage, labelsMask | this.labelsMask, incompatibleLabelsMask | this.incompatibleLabelsMask, parameters, user, pattern, level));
			}
		}
		// Carets are rewritten only after every token's text is joined, so a caret at the end of
		// one token can upper-case the first letter of the next.
		string = applySpecialCharacter(string);
		return string;
	}

	public final StringBuilder toStringBuilder(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String,String> parameters, User user, Pattern pattern) {
		// Starts the reference depth at 0.
		return toStringBuilder(userAccount, userMessage, labelsMask | this.labelsMask, incompatibleLabelsMask | this.incompatibleLabelsMask, parameters, user, pattern, 0);
	}


	public final boolean isAvailable(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String, String> parameters, Pattern pattern, User user, int level) {
		// Fails when the caller carries a label this phrase forbids; for example, caller 0b0100
		// with incompatible 0b0110 gives 0b0100, which is not zero.
		if((labelsMask & this.incompatibleLabelsMask) != 0)
			return false;
		// The reverse check: fails when this phrase carries a label the caller forbids.
		if((incompatibleLabelsMask & this.labelsMask) != 0)
			return false;
		if(constraintsArray != null)
			for(Constraint constraint : constraintsArray)
				if(!constraint.satisfied(userAccount, userMessage, labelsMask | this.labelsMask, incompatibleLabelsMask | this.incompatibleLabelsMask, parameters, user))
					return false;
		for(int i=0; i<tokens.length; i++)
			if(!tokens[i].isAvailable(userAccount, userMessage, labelsMask | this.labelsMask, incompatibleLabelsMask | this.incompatibleLabelsMask, parameters, pattern, user, level))
				return false;
		return true;
	}





	//! final methods

	/** "^x" becomes "X", "^^" becomes "^" */
	private static final Pattern charPattern = Pattern.compile("(?<!\\^)\\^(\\w)");
	/**
	 * Traces: "^hi" becomes "Hi"; in "^^a" the second caret is preceded by a caret, so the
	 * lookbehind blocks a match and the final replace gives "^a".
	 */
	private static final StringBuilder applySpecialCharacter(StringBuilder answerText) {
		if(answerText == null)
			return null;
		Matcher matcher = charPattern.matcher(answerText);
		StringBuffer answerBuffer = new StringBuffer();
		while(matcher.find()) {
			// The replacement is a single word character, which contains no '$' or '\\', so
			// appendReplacement takes it literally.
			String w = matcher.group(1).toUpperCase();
			matcher.appendReplacement(answerBuffer, w);
		}
		matcher.appendTail(answerBuffer);
		String answer = answerBuffer.toString();
		answer = answer.replace("^^", "^");
		return new StringBuilder(answer);
	}


	public final int compareTo(Phrase o) {
		return PriorityDecoder.compare(priority, o.priority);
	}
}
