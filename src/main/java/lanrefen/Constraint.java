/*
 * Serializable test on a user, message, label masks and parameters; a condition fails at the first
 * unsatisfied one.
 */
package lanrefen;

import java.io.Serializable;
import java.util.Map;

interface Constraint extends Serializable {
	public boolean satisfied(Comparable<?> userAccount, String userMessage, long labelsMask, long incompatibleLabelsMask, Map<String, String> parameters, User user);
}
