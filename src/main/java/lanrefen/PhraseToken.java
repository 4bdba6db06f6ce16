package lanrefen;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Represents a single block composed the phrase.
 */
interface PhraseToken extends Serializable {


	/**
	 * Depth at which ReferenceToken stops following category references. Interface fields are
	 * implicitly public, static and final. Callers here check isAvailable before toStringBuilder,
	 * and toStringBuilder can still return bracketed message text instead of throwing.
	 */
	public static int MAX_REFERENCE_LEVEL = 50;


	/**
	 * Creates and returns the text executing the token (only if valid!).
	 *
	 * @param userAccount login name
	 * @param userMessage input message
	 * @param labelsMask label condition that must be set to valid (used in recursive mode)
	 * @param incompatibleLabelsMask label condition that must be unset to valid (used in recursive mode)
	 * @param parameters user parameters currently under execution or null if not available
	 * @param user user object owning the text correponding to this token
	 * @param pattern regular expression currently under evaluation
	 * @param level current reference level
	 */
	public StringBuilder toStringBuilder(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String, String> parameters, User user, Pattern pattern, int level);

	/**
	 * Checks if token is valid, i.e. if the token (excluding regular expressions) can be currently executed.
	 *
	 * @param userAccount login name
	 * @param userMessage input message
	 * @param labelsMask label condition that must be set to valid (used in recursive mode)
	 * @param incompatibleLabelsMask label condition that must be unset to valid (used in recursive mode)
	 * @param parameters user parameters currently under execution or null if not available
	 * @param pattern regular expression currently under evaluation
	 * @param user user object owning the text correponding to this token
	 * @param level current reference level
	 */
	public boolean isAvailable(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String, String> parameters, Pattern pattern, User user, int level);

}
