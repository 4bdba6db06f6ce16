/*
 * Renders one phrase taken from a referenced category, chosen at random among the phrases that are
 * currently available. The scan starts at a random index and wraps around, and the first available
 * phrase is rendered. Labels are either merged with the caller's or, when resetScoping is set,
 * replaced by this reference's own. Every step passes level+1, so recursion stops at
 * MAX_REFERENCE_LEVEL. A missing category, the depth limit and an empty result each produce a
 * bracketed message instead of throwing.
 */
package lanrefen;

import lanrefen.util.Rand;

import java.util.Map;
import java.util.regex.Pattern;

final class ReferenceToken implements PhraseToken {


	/** array of phrase of the category referenced */
	private final Phrase[] phraseArray;

	/**
	 * These are the labels this reference adds to the caller's, or the only labels used when
	 * resetScoping is true.
	 */
	protected final long labelsMask;
	protected final long incompatibleLabelsMask;
	protected final boolean resetScoping;



	protected ReferenceToken(Phrase[] phraseArray, long labelsMask, long incompatibleLabelsMask, boolean resetScoping) {
		this.phraseArray = phraseArray;
		this.labelsMask = labelsMask;
		this.incompatibleLabelsMask = incompatibleLabelsMask;
		this.resetScoping = resetScoping;
	}


	public final StringBuilder toStringBuilder(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String, String> parameters, User user, Pattern pattern, int level) {
		// A null array stands for a missing category; isAvailable returns true in this case, so
		// the message is the text that gets rendered.
		if(phraseArray == null)
			return new StringBuilder("[ <CML.ReferenceToken>: reference to a not-existent category ]");
		// isAvailable also returns true at this depth, so rendering reaches this message rather
		// than the phrase being skipped.
		if(level >= MAX_REFERENCE_LEVEL)
			return new StringBuilder("[ <CML.ReferenceToken>: max depth reached in reference recursion ]");

		// choice a random phrase
		int startIndex = Rand.nextInt(phraseArray.length);

		// finds an available phrase
		for(int i=0; i<phraseArray.length; i++) {
			// The modulo wraps the scan; with length 4 and startIndex 2, the order is 2, 3, 0, 1.
			Phrase phrase = phraseArray[(i+startIndex)%phraseArray.length];
			long finalLabelsMask, finalIncompatibleLabelsMask;
			// With resetScoping, the caller's masks are dropped and only this reference's labels
			// apply.
			if(resetScoping) {
				finalLabelsMask = this.labelsMask;
				finalIncompatibleLabelsMask = this.incompatibleLabelsMask;
			} else {
				finalLabelsMask = this.labelsMask|labelsMask;
				finalIncompatibleLabelsMask = this.incompatibleLabelsMask|incompatibleLabelsMask;
			}
			// Availability is checked at the level the rendering continues at, level+1.
			if(phrase.isAvailable(userAccount, userMessage, finalLabelsMask, finalIncompatibleLabelsMask, parameters, pattern, user, level+1))
				return phrase.toStringBuilder(userAccount, userMessage, finalLabelsMask, finalIncompatibleLabelsMask, parameters, user, pattern, level+1);
		}

		// This is reached only when every phrase failed its availability check.
		return new StringBuilder("[ <CML.ReferenceToken>: no available phrase in category ]");
	}


	public final boolean isAvailable(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String, String> parameters, Pattern pattern, User user, int level) {
		if(phraseArray == null)
			return true;
		if(level >= MAX_REFERENCE_LEVEL)
			return true;

		// The scan runs in plain array order with no random start, because one available phrase is
		// enough.
		for(int i=0; i<phraseArray.length; i++) {
			Phrase phrase = phraseArray[i];
			long finalLabelsMask, finalIncompatibleLabelsMask;
			if(resetScoping) {
				finalLabelsMask = this.labelsMask;
				finalIncompatibleLabelsMask = this.incompatibleLabelsMask;
			} else {
				finalLabelsMask = this.labelsMask|labelsMask;
				finalIncompatibleLabelsMask = this.incompatibleLabelsMask|incompatibleLabelsMask;
			}
			if(phrase.isAvailable(userAccount, userMessage, finalLabelsMask, finalIncompatibleLabelsMask, parameters, pattern, user, level+1))
				return true;
		}

		return false;
	}
}
