package lanrefen;

import java.util.Map;

/** This class is just a class for end user:
 * an object of this class is returned by getRobotAnswer(), 
 * and accessed to get answer string and attributes
 */
public final class CMLRobotAnswer {

	/**
	 * Constructors without a type use NORMAL. OVERRIDED marks replies set through overrideReply
	 * and the engine-info reply.
	 */
	protected enum AnswerType {NORMAL, UNKNOWN, OVERRIDED};
	protected final AnswerType answerType;

	/**
	 * Not final because CMLRobot replaces it with the filtered text after construction.
	 */
	protected String answerText;
	/**
	 * May be null. getAttributesMap returns this same reference, and getAttributeValue returns
	 * null in that case.
	 */
	protected final Map<String,String> attributesMap;

	protected boolean refused;

	protected String categoryName;

	protected CMLRobotAnswer(String answerText, Map<String,String> attributesMap, AnswerType answerType, boolean refused, String categoryName) {
		this.answerText = answerText;
		this.attributesMap = attributesMap;
		this.answerType = answerType;
		this.refused = refused;
		this.categoryName = categoryName;
	}

	protected CMLRobotAnswer(String answerText, AnswerType answerType, boolean refused, String categoryName) {
		this(answerText, null, answerType, refused, categoryName);
	}

	protected CMLRobotAnswer(String answerText, Map<String,String> attributesMap, boolean refused, String categoryName) {
		this(answerText, attributesMap, AnswerType.NORMAL, refused, categoryName);
	}

	protected CMLRobotAnswer(String answerText, boolean refused, String categoryName) {
		this(answerText, null, AnswerType.NORMAL,refused, categoryName);
	}

	/** Gets answer text 
	 * @return answer text
	 */
	public final String getAnswerText() {
		return answerText;
	}

	/** Gets the value of an attribute text
	 * @return value if attribute is present, null otherwise
	 */
	public final String getAttributeValue(String atributeName) {
		if (attributesMap == null) return null;
		return this.attributesMap.get(atributeName);

	}

	/** Gets the attributes as a map 
	 * @return attributes as a map
	 */
	public final Map<String,String> getAttributesMap() {
		return attributesMap;
	}

	/** Tells whether the answer is of unknown type
	 * @return true if the answer is of unknown type
	 */
	public final boolean isUnknown() {
		if (this.answerType == AnswerType.UNKNOWN)
			return true;
		else
			return false;
	}

	/** If reply was assigned externally, return true
	 * @return true if reply was overrided
	 */
	public final boolean isOverrided() {
		if (this.answerType == AnswerType.OVERRIDED)
			return true;
		else
			return false;
	}

	/** Tells whether the answer was refused
	 * @return true if the answer was refused
	 */
	public final boolean isRefused() {
		return refused;
	}

	/** Gets the category responsible for the reply
	 * @return the category responsible for the reply
	 */
	public final String getCategoryName() {
		return this.categoryName;
	}

}
