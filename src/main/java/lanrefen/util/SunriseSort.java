package lanrefen.util;

/**
 * Implementa una versione particolare del mergesort, che mescola
 * casualmente gli elementi uguali.
 * L'ordinamento viene eseguito in modo crescente.
 * 
 **/
public abstract class SunriseSort
{
	/**
	 * Ordina l'intera parte di array {@code data},
	 * cioè da 0 a {@code data.length-1}.
	 * @param data è l'array di oggetti generici da ordinare
	 **/
	@SuppressWarnings("unchecked")
	public static synchronized <E extends Comparable<E>> void sorting(E[] data)
	{
		// A Comparable array is used because a generic E[] cannot be created. The cast holds since
		// elements are only stored in it.
		E[] dummy = (E[]) new Comparable[data.length];
		sorting(data, dummy, 0, data.length-1);
	}
	
	/**
	 * Implementa l'algoritmo di mergesort.
	 * @param data
	 * @param sx
	 * @param dx
	 **/
	private static synchronized  <E extends Comparable<E>> void sorting(E[] data, E[] dummy, int sx, int dx) 
	{
		if(sx < dx)
		{
			// The left half is sx..cx and the right half cx+1..dx. merge receives the start of the
			// right half.
			int cx = (sx+dx)/2;
			sorting(data, dummy, sx, cx);
			sorting(data, dummy, cx+1, dx);
			merge(data, dummy, sx, cx+1, dx);
		}
	}
	
	/**
	 * Fonde le due metà ordinate.
	 * @param data
	 * @param dummy
	 * @param sx
	 * @param cx
	 * @param dx
	 **/
	private static synchronized <E extends Comparable<E>> void merge(E[] data, E[] dummy, int sx, int cx, int dx)
	{
		int endLeft = cx-1;
		int posAux = sx;
		int numElemen = dx-sx+1;
		// ex marks the first slot of the current run of equal elements in dummy. -1 means nothing
		// has been inserted yet.
		int ex = -1; // ultima componente inserita in auxArray
		while(sx <= endLeft && cx <= dx)
		{
			// Strict < takes the right element on ties. Their order is randomized by insert
			// anyway.
			if(data[sx].compareTo(data[cx]) < 0) // data[sx] minore di data[cx]
			{
				ex = insert(dummy, data[sx++], ex, posAux++);
			}
			else
			{
				ex = insert(dummy, data[cx++], ex, posAux++);
			}
		}
		while(sx <= endLeft)
		{
			ex = insert(dummy, data[sx++], ex, posAux++);
		}
		while(cx <= dx)
		{
			ex = insert(dummy, data[cx++], ex, posAux++);
		}
		// reinserisco gli elementi dentro all'array
		for(int i=0; i<numElemen; i++, dx--)
		{
			data[dx] = dummy[dx];
		}
	}
	
	/**
	 * Inserisce {@code obj} dentro la componente {@code i}-esima di
	 * {@code dummy[]}.
	 * 
	 * @param dummy
	 * @param obj
	 * @param ex
	 * @param i
	 * @return posizione {@code ex} aggiornata.
	 **/
	private static synchronized <E extends Comparable<E>> int insert(E[] dummy, E obj, int ex, int i)
	{
		// An element equal to the run is placed at a random slot of the run, slot i included, and
		// the element it displaces moves to slot i.
		if(ex != -1 && dummy[ex].compareTo(obj) == 0)
		{
			int j = Rand.nextInt(ex, i+1);
			dummy[i] = dummy[j]; // sposto in avanti del posto del fisherYates
			dummy[j] = obj;
			return ex;
		}
		else // diverse e seguono l'ordine: 1 2, ecc ad esempio
		{
			dummy[i] = obj;
			return i;
		}
	}
	
}
