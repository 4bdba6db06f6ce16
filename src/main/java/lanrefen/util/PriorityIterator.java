package lanrefen.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * La classe <code>PriorityIterator</code> è una
 * forma di iterator di elementi raggruppati per priorità.
 * Gli elementi consecutivi dell'array con la stessa priorità
 * (cioè con <code>compareTo</code> uguale a 0) formano un blocco.
 * <br>
 * {@link #iterator()} restituisce un
 * {@link Iterator} che fornisce i blocchi nell'ordine in cui compaiono
 * nell'array; all'interno di ogni blocco parte da un elemento scelto
 * casualmente e prosegue con i successivi, ricominciando dall'inizio del
 * blocco, finché tutti gli elementi del blocco sono stati forniti.
 *
 **/
public class PriorityIterator<E extends Comparable<E>> implements Iterable<E>, Serializable
{
	
	private final E[] elements;
	private final int[] blocks;
	
	/**
	 * Crea un <code>PriorityIterator</code> il quale, quando
	 * viene chiamato {@link #iterator()} (per ottenere un
	 * {@link Iterator})
	 * restituisce gli elementi presi per priorità
	 * tra elementi dello stesso blocco.
	 **/
	public PriorityIterator(final E[] elements)
	{
		// The array is used as given, not copied, and must not be empty: elements[0] is read
		// below.
		this.elements = elements;
		if(elements.length == 1)
		{
			blocks = new int[1];
			return;
		}
		// categoria di messaggi in posizione 0
		E lastPriority = elements[0];
		Vector<Integer> blocksVector = new Vector<Integer>();
		blocksVector.add(0);
		// Only adjacent equal elements share a block, so the array should be sorted by priority.
		// For example, [1,1,2,3,3] gives blocks {0,2,3}.
		for(int i=1; i<elements.length; i++)
		{
			E element = elements[i];
			if(element.compareTo(lastPriority) != 0)
			{
				lastPriority = element;
				// categoria di messaggi diversa da quella dei precedenti
				blocksVector.add(i);
			}
		}
		// blocks holds the start index of each block and always begins with 0.
		blocks = new int[blocksVector.size()];
		for(int i=0; i<blocksVector.size(); i++)
			blocks[i] = blocksVector.get(i);
	}
	
	@Override
	public Iterator<E> iterator()
	{
		// With one block the whole array is rotated. Otherwise block lengths come from differences
		// between consecutive starts.
		if(elements.length == 1)
			return new SingleElementIterator();
		if(blocks.length == 1)
			return new SingleBlockIterator();
		return new MultipleBlocksIterator();
	}
	
	/**
	 * <code>SingleElementIterator</code> implementa un Iterator nella quale, quando capita che
	 * c'è solo un elemento nell'array, ritorna solamente quello in {@link #elements}.
	 **/	
	class SingleElementIterator implements Iterator<E>
	{
		private boolean hasNext;
		
		private SingleElementIterator()
		{
			hasNext = true;
		}
		
		@Override
		public boolean hasNext()
		{
			return hasNext;
		}
		
		@Override
		public E next()
		{
			hasNext = false;
			return elements[0];
		}

		@Override
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * <code>SingleBlockIterator</code> implementa un Iterator nella quale, quando capita che ci
	 * sono molti elementi all'interno dell'array, ma questi sono sempre della
	 * stessa categoria, li ritorna tutti in sequenza.
	 **/
	class SingleBlockIterator implements Iterator<E>
	{
		private int currentElement;
		// analyzed elements
		private int analyzedElements;
		
		private SingleBlockIterator()
		{
			analyzedElements = 0;
			// Iteration starts at a random element and then wraps around, so each element is
			// returned exactly once.
			currentElement = Rand.nextInt(0, elements.length);
		}
		
		@Override
		public boolean hasNext()
		{
			if(analyzedElements < elements.length)
				return true;
			else
				return false;
		}
		
		@Override
		public E next()
		{
			E returnValue = elements[currentElement];
			currentElement = (currentElement + 1) % elements.length;
			analyzedElements++;
			return returnValue;
		}

		@Override
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * <code>MultipleBlocksIterator</code> implementa un Iterator nella quale, quando capita che ci
	 * sono molti elementi all'interno dell'array, e questi sono anche di categoria
	 * diverse, li ritorna blocco per blocco nell'ordine dei blocchi.
	 **/
	class MultipleBlocksIterator implements Iterator<E>
	{
		// indice del blocco corrente
		private int indexBlock;
		// elemento corrente
		private int currentElement;
		// elementi analizzati
		private int analyzedElements;
		// lunghezza del blocco attuale
		private int lengthBlock;
		
		private MultipleBlocksIterator()
		{
			indexBlock = 0;
			analyzedElements = 0;
			// The first block ends where the second begins, so with blocks {0,2,3} it has length
			// 2.
			if(blocks.length > 1)
				lengthBlock = blocks[1];
			else
				lengthBlock = elements.length;
			// currentElement is an offset inside the current block, not an index into elements.
			currentElement = Rand.nextInt(0, lengthBlock);
		}
		
		@Override
		public boolean hasNext()
		{
			// Iteration ends only in the last block after all its elements have been returned.
			if(indexBlock >= blocks.length-1 && analyzedElements >= lengthBlock)
				return false;
			else
				return true;
		}
		
		@Override
		public E next()
		{
			int realIndex = blocks[indexBlock]+currentElement;
			E returnValue = elements[realIndex];
			analyzedElements++;
			if(analyzedElements == lengthBlock)
			{
				// finiti gli elementi nel gruppo, vado al prossimo
				indexBlock++;
				if(indexBlock == blocks.length)
					return returnValue; // finiti tutti i blocchi
				// The last block runs to the end of the array. For 5 elements and blocks {0,2,3},
				// it has length 5-3=2.
				if(indexBlock == blocks.length-1) // ultimo blocco
					lengthBlock = elements.length-blocks[indexBlock];
				else
					lengthBlock = blocks[indexBlock+1]-blocks[indexBlock];
				analyzedElements = 0;
				// Each new block again starts at a random offset and rotates through its elements.
				currentElement = Rand.nextInt(0, lengthBlock);
			}
			else
				currentElement = (currentElement+1)%lengthBlock;
			return returnValue;
		}

		@Override
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}
	
}
