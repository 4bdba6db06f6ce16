/*
 * Base for a parsed UPDATE tag: it keeps the tag's constraints, and each subclass compiles itself
 * into a runtime Update. A null or empty constraint list is stored as null, which Update then
 * reads as "no constraints".
 */
package lanrefen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class TagUpdate {
    protected final List<TagRequired> constraintsList;

    public TagUpdate(List<TagRequired> constraintsList) {
        if ((constraintsList == null) || constraintsList.isEmpty()) {
            this.constraintsList = null;
        } else {
            // The entries are copied into a list owned by this tag, so later changes to the
            // caller's list do not reach it.
            this.constraintsList = new ArrayList<TagRequired> (constraintsList.size());
            
            for (TagRequired tag : constraintsList) {
                this.constraintsList.add(tag);
            }
        }
    }

    /**
     * Subclasses use only the arguments they need. They throw CMLDatabaseException when a name
     * they refer to cannot be resolved.
     */
    public abstract Update compile(List<TagCategory> categoriesList, List<TagEmotion> emotionsList, List<TagMemory> memoriesList, Condition outerCondition, Map<String, TagLabel> labelsMap, Phrase[][] categoriesArray) throws CMLDatabaseException;
}
