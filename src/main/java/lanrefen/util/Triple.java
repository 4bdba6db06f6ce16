package lanrefen.util;

import java.io.Serializable;

/**
 * Serializing a triple succeeds only if first, second and third are serializable too.
 */
public class Triple<E,F,G> implements Serializable
{
	private static final long	serialVersionUID	= 4928547219637013742L;
	
	public E first;
	public F second;
	public G third;
	
	public Triple(E first, F second, G third)
	{
		this.first = first;
		this.second = second;
		this.third = third;
	}
	
	public Triple(Triple<E,F,G> triple)
	{
		this(triple.first, triple.second, triple.third);
	}
	
}
