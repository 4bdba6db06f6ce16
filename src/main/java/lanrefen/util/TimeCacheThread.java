package lanrefen.util;

/**
 * The thread <code>TimeCacheThread</code> keeps a cached copy of the system clock,
 * advancing it by {@link #TIME_MILLIS} ms at every tick and reading
 * {@link System#currentTimeMillis()} again once {@link #MAX_COUNTER} ticks have passed.
 *
 **/
public class TimeCacheThread extends Thread
{
	/**
	 * Cached value of {@link System#currentTimeMillis()}; 0 until the thread is started.
	 **/
	public static volatile long currentTimeMillis;
	// counter of {@link #TIME_MILLIS} ticks
	private static int counter;
	// time to wait in ms.
	private static final int TIME_MILLIS;
	// cycles before reading the system clock again
	private static final int MAX_COUNTER;
	
	static
	{
		MAX_COUNTER = 10;
		counter = 0;
		TIME_MILLIS = 250;
	}
	
	public TimeCacheThread()
	{
		// As a daemon, this thread does not keep the JVM alive.
		setDaemon(true);
		setName("Time Cache");
	}
	
	@Override
	public final void run()
	{
		currentTimeMillis = System.currentTimeMillis();
		while(true)
		{
			// Counter is static, so it is shared by every instance.
			if(counter >= MAX_COUNTER)
			{
				currentTimeMillis = System.currentTimeMillis();
				counter = 0;
			}
			try
			{
				sleep(TIME_MILLIS);
			} 
			catch(InterruptedException e)
			{
				// An interrupt only cuts the sleep short. The loop continues.
				;
			}
			// Between clock reads the value advances by TIME_MILLIS per tick, however long the
			// sleep actually lasted.
			currentTimeMillis += TIME_MILLIS;
			counter++;
		}
	}
	
}
