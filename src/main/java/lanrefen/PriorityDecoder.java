package lanrefen;

/**
 * Used as decode the priority of rules and phrases.
 */
abstract class PriorityDecoder {

	protected static final int ULTRA_HIGH = 3000;
	protected static final int VERY_HIGH = 2000;
	protected static final int HIGH = 1000;
	protected static final int NORMAL = 0;
	protected static final int LOW = -1000;
	protected static final int VERY_LOW = -2000;
	protected static final int ULTRA_LOW = -3000;


	/**
	 * Decodes priority from tag.
	 *
	 * @param priority string descriptor.
	 * @return an integer corresponding to the priority
	 */
	protected static final int decode(String priority) throws CMLDatabaseException {
		// Named levels match case-insensitively. A missing attribute means NORMAL.
		if(priority == null)
			return NORMAL;
		else if("ULTRA_HIGH".equalsIgnoreCase(priority))
			return ULTRA_HIGH;
		else if("VERY_HIGH".equalsIgnoreCase(priority))
			return VERY_HIGH;
		else if("HIGH".equalsIgnoreCase(priority))
			return HIGH;
		else if("NORMAL".equalsIgnoreCase(priority))
			return NORMAL;
		else if("LOW".equalsIgnoreCase(priority))
			return LOW;
		else if("VERY_LOW".equalsIgnoreCase(priority))
			return VERY_LOW;
		else if("ULTRA_LOW".equalsIgnoreCase(priority))
			return ULTRA_LOW;
		else
			try {
			// Any other integer is accepted, including a leading sign; for example "1500" ranks
			// between HIGH and VERY_HIGH.
				return Integer.parseInt(priority);
			} catch(NumberFormatException exc) {
				throw new CMLDatabaseException(new StringBuilder("Value \"").append(priority).append("\" is not valid for attribute \"priority\"!").toString());
			}
	}


	/** given more priority to higher priorities */
	protected static final int compare(int firstPriority, int secondPriority) {
		// Negative when the first priority is higher, so an ascending sort puts higher priorities
		// first. Example: compare(1000, 0) = -1000.
		return secondPriority - firstPriority;
	}


}
