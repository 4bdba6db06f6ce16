/*
 * Immutable settings of one emotion, copied from its tag; the emotions matrix reads the bounds for
 * clamping, the start value on reset and the per-step decay.
 */
package lanrefen;

import java.io.Serializable;

/**
 * Represents an emotion of the bot.
 */
public final class Emotion implements Serializable {
	
	protected final String name;
	protected final float minValue, maxValue;
	protected final float initialValue;
	protected final float decay;
	
	protected Emotion(TagEmotion tag) {
		this.name = tag.name;
		this.minValue = tag.minValue;
		this.maxValue = tag.maxValue;
		this.initialValue = tag.initialValue;
		this.decay = tag.decay;
	}
}
