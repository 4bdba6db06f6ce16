package lanrefen.util;

/**
 * Metodi statici sugli array.
 **/
public abstract class Array
{
	/**
	 * Restituisce le posizioni da 0 a {@code length-1} in ordine casuale,
	 * ciascuna una sola volta.
	 * @param length
	 * @return
	 **/
	public static final int[] random(int length)
	{
		int[] positions = new int[length];
		for(int i=0; i<length; i++)
			positions[i] = i;
		// Fisher-Yates: ogni posizione si scambia con una presa tra quelle non ancora fissate.
		for(int i=length-1; i>0; i--)
		{
			int j = Rand.nextInt(i+1);
			int swap = positions[i];
			positions[i] = positions[j];
			positions[j] = swap;
		}
		return positions;
	}
	
}
