/*
 * Runtime updates of one emotion, selected by its index in the user's EmotionsMatrix. Each nested
 * subclass writes the new value into emotionsValue in its own way. update then calls adjustValue
 * on the same index, so the write and the adjustment always happen in that order. Add and Sub work
 * from emotionsLastValue, Set writes a constant, and Max and Min copy the bounds of the emotion's
 * prototype.
 */
package lanrefen;

import java.util.List;
import java.util.Map;

abstract class UpdateEmotion extends Update {
    private static final long serialVersionUID = 737858467364516863L;
    
    /**
     * Index into emotionsList at compile time, used again as the index into the matrix's arrays.
     */
    protected final int emotionIndex;

    public static final class AddValue extends UpdateEmotion {
        private static final long serialVersionUID = 6620441155948687780L;
        
        protected final float value;

        protected AddValue(TagUpdate tagUpdate, List<TagEmotion> emotionsList, List<TagMemory> memoriesList, int emotionIndex, float value) throws CMLDatabaseException {
            super(tagUpdate, emotionsList, memoriesList, emotionIndex);

            // A zero step is refused, since it would leave the value equal to emotionsLastValue.
            if (value == 0) {
                throw new CMLDatabaseException("[ <DatabaseFactory.UpdateEmotion.AddValue>: value \"" + value + "\" is not valid for emotion update ]");
            } else {
                this.value = value;
            }
        }

        protected final void updateEmotion(EmotionsMatrix emotionsMatrix) {
            // The sum starts from emotionsLastValue, not the current emotionsValue. For example, a
            // last value of 3 with +2 writes 5, whatever emotionsValue held before.
            emotionsMatrix.emotionsValue[this.emotionIndex] = emotionsMatrix.emotionsLastValue[this.emotionIndex] + this.value;
        }
    }

    public static final class SubValue extends UpdateEmotion {
        private static final long serialVersionUID = 3060081206411759438L;
        
        protected final float value;

        protected SubValue(TagUpdate tagUpdate, List<TagEmotion> emotionsList, List<TagMemory> memoriesList, int emotionIndex, float value) throws CMLDatabaseException {
            super(tagUpdate, emotionsList, memoriesList, emotionIndex);

            // As with AddValue, a zero step is refused.
            if (value == 0) {
                throw new CMLDatabaseException("[ <DatabaseFactory.UpdateEmotion.SubValue>: value \"" + value + "\" is not valid for emotion update ]");
            } else {
                this.value = value;
            }
        }

        protected final void updateEmotion(EmotionsMatrix emotionsMatrix) {
            // For example, a last value of 3 with a step of 1 writes 2. A parsed "--1" arrives as
            // -1 and writes 4.
            emotionsMatrix.emotionsValue[this.emotionIndex] = emotionsMatrix.emotionsLastValue[this.emotionIndex] - this.value;
        }
    }

    public static final class SetValue extends UpdateEmotion {
        private static final long serialVersionUID = 4358676396815446180L;
        
        protected final float value;

        protected SetValue(TagUpdate tagUpdate, List<TagEmotion> emotionsList, List<TagMemory> memoriesList, int emotionIndex, float value) throws CMLDatabaseException {
            super(tagUpdate, emotionsList, memoriesList, emotionIndex);

            // Any float is accepted here, including zero.
            this.value = value;
        }

        protected final void updateEmotion(EmotionsMatrix emotionsMatrix) {
            emotionsMatrix.emotionsValue[this.emotionIndex] = this.value;
        }
    }

    public static final class MaxValue extends UpdateEmotion {
        private static final long serialVersionUID = -7717664502864764930L;

        protected MaxValue(TagUpdate tagUpdate, List<TagEmotion> emotionsList, List<TagMemory> memoriesList, int emotionIndex) throws CMLDatabaseException {
            super(tagUpdate, emotionsList, memoriesList, emotionIndex);
        }

        protected final void updateEmotion(EmotionsMatrix emotionsMatrix) {
            // Copies the prototype's maxValue for this emotion.
            emotionsMatrix.emotionsValue[this.emotionIndex] = emotionsMatrix.emotionsPrototype[this.emotionIndex].maxValue;
        }
    }

    public static final class MinValue extends UpdateEmotion {
        private static final long serialVersionUID = -6517188061695368812L;
        
        protected MinValue(TagUpdate tagUpdate, List<TagEmotion> emotionsList, List<TagMemory> memoriesList, int emotionIndex) throws CMLDatabaseException {
            super(tagUpdate, emotionsList, memoriesList, emotionIndex);
        }

        protected final void updateEmotion(EmotionsMatrix emotionsMatrix) {
            // Copies the prototype's minValue for this emotion.
            emotionsMatrix.emotionsValue[this.emotionIndex] = emotionsMatrix.emotionsPrototype[this.emotionIndex].minValue;
        }
    }

    protected UpdateEmotion(TagUpdate tagUpdate, List<TagEmotion> emotionsList, List<TagMemory> memoriesList, int emotionIndex) throws CMLDatabaseException {
        super(tagUpdate, emotionsList, memoriesList);
        this.emotionIndex = emotionIndex;
    }

    /**
     * user must be non-null, because its emotionsMatrix is both written and adjusted.
     */
    public void update(final Comparable<?> userAccount, final String userMessage, final long labelsMask, final long incompatibleLabelsMask, Map<String, String> parameters , User user) {
        this.updateEmotion(user.emotionsMatrix);
        user.emotionsMatrix.adjustValue(this.emotionIndex);
    }

    protected abstract void updateEmotion(EmotionsMatrix emotionsMatrix);
}
