package lanrefen.util;

import java.util.Random;

/**
 * La classe <code>Rand</code> mette a disposizione metodi statici che
 * restituiscono valori casuali usando un unico {@link Random} condiviso.
 * <br>In particolar modo si utilizza se si vuole ottenere un intero casuale
 * in un intervallo specificato.
 * 
 **/
public abstract class Rand
{
	// Attributi
	private static final Random random;
	
	static
	{
		random = new Random();
	}
	
	/**
	 * Restituisce un intero compreso tra 0 (incluso) e {@code max} (escluso).
	 * @param max
	 * @return 0 if max is 1
	 **/
	public static final int nextInt(int max)
	{
		// max must be positive, or Random.nextInt throws IllegalArgumentException.
		return random.nextInt(max);
	}
	
	/**
	 * Restituisce un intero compreso tra <code>min</code> (incluso)
	 * e <code>max</code> (escluso).
	 * @param min
	 * @param max
	 * @return
	 **/
	public static final int nextInt(int min, int max)
	{
		// This needs max > min. For example, nextInt(3, 7) returns 3, 4, 5 or 6.
		return (random.nextInt(max-min)+min);
	}
	
	/**
	 * Restituisce un float compreso tra 0 e max.
	 * @param max
	 * @return
	 **/
	public static final float nextFloat(float max)
	{
		return random.nextFloat()*max;
	}
	
	/**
	 * Restituisce un float compreso tra min e max.
	 * @param min
	 * @param max
	 * @return
	 **/
	public static final float nextFloat(float min, float max)
	{
		// The result lies in [min, max), because nextFloat is below 1.
		return nextFloat(max-min)+min;
	}
	
	/**
	 * Generatore di probabilità in percentuale.
	 * Restituisce un valore booleano dopo aver applicato la 
	 * percentuale passata al parametro.
	 * @param perc
	 * @return
	 **/
	public static final boolean nextPerc(int perc)
	{
		// The result is true with probability perc/100. A perc of 0 or less is never true, and 100
		// or more is always true.
		if(nextInt(100) < perc)
			return true;
		return false;
	}
	
	/**
	 * Genera un valore booleano <i>casuale</i>, utile
	 * per un problema decisionale 50% e 50%.
	 * @return
	 **/
	public static final boolean nextBoolean()
	{
		if(random.nextInt(2) == 0)
			return true;
		return false;
	}
	
}
