package lanrefen.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map kept in access order that holds at most {@code maxSize} entries: a {@code put}
 * that goes past that size drops the least recently used entry through
 * {@link #eldestEntryRemoved(Map.Entry)}.
 */
public class LRUCache<K,V> extends LinkedHashMap<K,V>
{
	private static final long	serialVersionUID	= 6342710596230871402L;
	
	private final int maxSize;
	
	public LRUCache(int maxSize)
	{
		super(16, 0.75f, true);
		this.maxSize = maxSize;
	}
	
	/**
	 * Called with the least recently used entry when the cache has grown past its size;
	 * it removes that entry.
	 */
	public void eldestEntryRemoved(Map.Entry<K,V> eldest)
	{
		remove(eldest.getKey());
	}
	
	@Override
	protected boolean removeEldestEntry(Map.Entry<K,V> eldest)
	{
		// The map is changed here by eldestEntryRemoved, so false is returned.
		if(size() > maxSize)
			eldestEntryRemoved(eldest);
		return false;
	}
	
}
