/*
 * Tracks each emotion's live value against its prototype, with the value from before the last
 * decay and a saved snapshot for rollback. Values start at the prototypes' initial values, move
 * toward zero by each emotion's decay on every decay call, and are clamped to that emotion's
 * bounds. Backup and restore copy only the current values.
 */
package lanrefen;

final class EmotionsMatrix {

	protected final Emotion[] emotionsPrototype;
	protected final float[] emotionsLastValue;
	protected final float[] emotionsBackupValue;
	protected final float[] emotionsValue;
	
	protected EmotionsMatrix(Emotion[] emotionsPrototype) {
		this.emotionsPrototype = emotionsPrototype;
		emotionsValue = new float[emotionsPrototype.length];
		emotionsLastValue = new float[emotionsPrototype.length];
		emotionsBackupValue = new float[emotionsPrototype.length];
		resetEmotionsMatrix();
	}
	
	protected final void resetEmotionsMatrix() {
		for (int i = 0; i < emotionsPrototype.length; i++) emotionsLastValue[i] = emotionsValue[i] = emotionsPrototype[i].initialValue;
	}

	public final void decay() {
		for (int i = 0; i < emotionsValue.length; i++) {
			emotionsLastValue[i] = emotionsValue[i];
			if (emotionsValue[i] > 0) {
				// Decay never crosses zero: value 5 with decay 2 becomes 3, but value 1 with decay
				// 2 stops at 0 rather than reaching -1.
				if (emotionsPrototype[i].decay < emotionsValue[i]) emotionsValue[i] = emotionsValue[i] - emotionsPrototype[i].decay;
				else emotionsValue[i] = 0;
			} else if (emotionsValue[i] < 0) {
				if (emotionsPrototype[i].decay < -emotionsValue[i]) emotionsValue[i] = emotionsValue[i] + emotionsPrototype[i].decay; 
				else emotionsValue[i] = 0;
			}
			adjustValue(i);
		}
	}
	
	protected final void adjustValue(int emoIndex) {
		// Clamping runs after decay, so a value that reaches zero is pulled back up to the minimum
		// when the minimum is above zero.
		if (emotionsValue[emoIndex] < emotionsPrototype[emoIndex].minValue) emotionsValue[emoIndex] = emotionsPrototype[emoIndex].minValue;
		else if (emotionsValue[emoIndex] > emotionsPrototype[emoIndex].maxValue) emotionsValue[emoIndex] = emotionsPrototype[emoIndex].maxValue;
	}
	protected final void backup() {
		for (int i = 0; i < emotionsValue.length; i++) emotionsBackupValue[i] = emotionsValue[i];
	}
	
	protected final void restore() {
		for (int i = 0; i < emotionsValue.length; i++) emotionsValue[i] = emotionsBackupValue[i];
	}
}
