package lanrefen.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Serializing a couple succeeds only if first and second are serializable too.
 */
public class Couple<E,F> implements Serializable
{
	private static final long	serialVersionUID	= 8301083396224181550L;
	
	public E first;
	public F second;
	
	public Couple(E first, F second)
	{
		this.first = first;
		this.second = second;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Couples are equal when both components are equal or both null, whatever their type
		// parameters.
		if(!(obj instanceof Couple<?, ?>))
			return false;
		Couple<?, ?> couple = (Couple<?, ?>)obj;
		if(Objects.equals(first, couple.first) && Objects.equals(second, couple.second))
			return true;
		return false;
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(first, second);
	}
	
}
