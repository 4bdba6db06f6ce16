/*
 * Base of the runtime updates that compiled UPDATE tags produce. Each update carries the
 * constraints from its tag, turned into Constraint objects. A caller can test them with available
 * before running update.
 */
package lanrefen;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

abstract class Update implements Serializable {
    private static final long serialVersionUID = -280997515546859997L;
    
    /**
     * Null when the tag had no constraints, with the same length and order as the tag's list
     * otherwise.
     */
    protected final Constraint[] constraintsArray;

    public Update(TagUpdate tagUpdate, List<TagEmotion> emotionsList, List<TagMemory> memoriesList) throws CMLDatabaseException {
        if (tagUpdate.constraintsList == null) {
            constraintsArray = null;
        } else {
            this.constraintsArray = new Constraint[tagUpdate.constraintsList.size()];
            
            for (int r = 0; r < tagUpdate.constraintsList.size(); r ++) {
                // Each TagRequired resolves itself against the emotions and memories, and any
                // failure aborts construction.
                this.constraintsArray[r] = tagUpdate.constraintsList.get(r).toConstraint(emotionsList, memoriesList);
            }
        }
    }

    /**
     * True when there are no constraints or when all of them are satisfied. The check stops at the
     * first constraint that fails, so later ones are not evaluated.
     */
    public boolean available(final Comparable<?> userAccount, final String userMessage, final long labelsMask, final long incompatibleLabelsMask, Map<String, String> parameters, User user) {
        if (this.constraintsArray != null) {
            for (int c = 0; c < this.constraintsArray.length; c ++) {
                if (!this.constraintsArray[c].satisfied(userAccount, userMessage, labelsMask, incompatibleLabelsMask, parameters, user)) {
                    return (false);
                }
            }

            return true;
        } else {
            return true;
        }
    }

    public abstract void update(final Comparable<?> userAccount, final String userMessage, final long labelsMask, final long incompatibleLabelsMask, Map<String, String> parameters, User user);
}
