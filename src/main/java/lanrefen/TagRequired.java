/*
 * Common type of REQUIRED tags, each turned into a Constraint from the given emotions and
 * memories.
 */
package lanrefen;

import java.util.List;

interface TagRequired {
	public abstract Constraint toConstraint(List<TagEmotion> emotionsList, List<TagMemory> memories) throws CMLDatabaseException;
}
