package lanrefen.util;

/**
 * Implementa una versione particolare del quicksort, che mescola
 * casualmente gli elementi uguali.<br>
 * Non è stabile.<br>
 * Non necessita di memoria extra come SunriseSort, ma è un'ordinamento della
 * complessità {0(n log n)} solo nel caso medio, nel caso peggiore cresce
 * come {0(n^2)}.
 * 
 **/
public abstract class QuickSunriseSort
{

	/**
	 * Ordina l'intera parte di array {@code data},
	 * cioè da 0 a {@code data.length-1}.
	 * @param data è l'array di oggetti generici da ordinare
	 **/
	public static <E extends Comparable<E>> void sorting(E[] data)
	{
		// An empty array gives dx = -1, so nothing is sorted.
		sorting(data, 0, data.length-1);
	}

	/**
	 * Implementa l'algoritmo di quicksort.
	 * @param data
	 * @param sx
	 * @param dx
	 **/
	@SuppressWarnings("unchecked")
	private static <E extends Comparable<E>> void sorting(E[] data, int sx, int dx)
	{
		if(dx > sx)
		{
			int index = smista( data, sx, dx );
			sorting(data, sx, index-1);
			sorting(data, index+1, dx);
		}
	}

	/**
	 * Smista un certo intervallo di numeri.
	 * 
	 * @return restituisce la posizione finale del pivot
	 **/
	@SuppressWarnings("unchecked")
	private static <E extends Comparable<E>> int smista(E[] data, int sx, int dx)
	{
		// Rand.nextInt excludes dx, so the pivot is picked from sx..dx-1. The range is non-empty
		// because dx > sx.
		int px = Rand.nextInt(sx, dx);
		E pivot = data[px];
		// The pivot is parked at dx so the loop can scan sx..dx-1 without touching it.
		swap(data, px, dx);
		px = sx;
		for(int i=sx; i<dx; i++)
		{
			if(data[i].compareTo(pivot) <= 0)
			{
				swap(data, px, i);
				// Each element not above the pivot is swapped with a random slot of the left part,
				// shuffling equal elements among themselves.
				if(sx != px) // elementi non gia a posto
					swap(data, px, Rand.nextInt(sx, px));
				px++;
			}
		}
		swap(data, px, dx); // ora il pivot è al centro in posizione 'px'
		return px;
	}

	/**
	 * Scambia gli elementi {@code i} e {@code j}.
	 **/
	@SuppressWarnings("unchecked")
	private static <E extends Comparable<E>> void swap(E[] data, int i, int j)
	{
		E dummy = data[i];
		data[i] = data[j];
		data[j] = dummy;
	}

}
