package lanrefen;

import lanrefen.util.LRUCache;
import lanrefen.util.TimeCacheThread;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class stores the users list.
 * 
 * @see LRUCache
 */
final class UsersCache extends LRUCache<Comparable<?>,User> implements ActionListener {

	private final CMLRobot robot;
	private final Emotion[] emotionsPrototype;
	private final Memory[] memoriesPrototype;

	/**
	 * The preferred list size.
	 */
	public static final int PREFERRED_LIST_SIZE = 10000;

	/**
	 * The inactive session timeout value.
	 */
	public static final long EXPIRED_SESSION_INTERVAL = 1000*60*3;// 3 minutes
	
	/**
	 * Creates a new UsersCache instance with the specified preferred cache
	 * size.
	 */
	protected UsersCache(final CMLRobot robot, final Emotion[] emotionsPrototype, final Memory[] memoriesPrototype, final int length) {
		super(length);
		this.robot = robot;
		this.emotionsPrototype = emotionsPrototype;
		this.memoriesPrototype = memoriesPrototype;
	}

	/**
	 * Creates a new UsersCache instance with the default preferred cache size.
	 * 
	 * @see #PREFERRED_LIST_SIZE
	 */
	protected UsersCache(final CMLRobot robot, final Emotion[] emotionsPrototype, final Memory[] memoriesPrototype) {
		this(robot, emotionsPrototype, memoriesPrototype, PREFERRED_LIST_SIZE);
	}

	/**
	 * Returns the user with the specified account; it automatically creates
	 * one if it does not exists.
	 */
	public final synchronized User getUser(final Comparable<?> account) {
		// The lookup and the insert run under the same lock, so concurrent callers for one account
		// share a single User instead of each creating one.
		User user = super.get(account);
		if(user == null) {
			user = new User(account, emotionsPrototype, memoriesPrototype, robot.memoryHandler, robot.logSaver);
			// New users get the shared emotion and memory prototypes plus the robot's memory
			// handler and log saver.
			super.put(account, user);
		}
		return user;
	}
	
	/**
	 * Removes the user with the specified account and closes its session.
	 */
	public final synchronized void removeUser(final Comparable<?> account) {
		final User user = super.remove(account);
		if(user != null)
			user.closeSession();
	}
	
	/**
	 * Removes all the users inside this robot.
	 */
	public final synchronized void flushUsersCache() {
		final Set<Map.Entry<Comparable<?>,User>> set = entrySet();
		Iterator<Map.Entry<Comparable<?>,User>> iterator = set.iterator();
		while(iterator.hasNext()) {
			Map.Entry<Comparable<?>,User> entry = iterator.next();
			final User user = entry.getValue();
			// The session is closed before the entry leaves the cache, while the user is still
			// reachable.
			user.closeSession();
			// Removal goes through the iterator rather than removeUser, which would change the map
			// while it is being walked.
			iterator.remove();
		}
	}
	
	/**
	 * Called by the {@link LRUCache} when its eldest entry is dropped;
	 * it removes the related user and closes the user session.
	 */
	@Override
	public synchronized void eldestEntryRemoved(final Map.Entry<Comparable<?>,User> eldest) {
		// This goes through removeUser so that the dropped user's session is closed, not just
		// forgotten.
		removeUser(eldest.getKey());
	}

	/**
	 * Closes and removes each user session that has been
	 * inactive for at least {@link #EXPIRED_SESSION_INTERVAL}
	 * (automatic sessions closing management).
	 */
	public final synchronized void checkSessions() {
		// The time is read once, so every session in this pass is measured against the same
		// instant.
		final long now = TimeCacheThread.currentTimeMillis;
		final Set<Map.Entry<Comparable<?>,User>> set = entrySet();
		Iterator<Map.Entry<Comparable<?>,User>> iterator = set.iterator();
		while(iterator.hasNext()) {
			Map.Entry<Comparable<?>,User> entry = iterator.next();
			final User user = entry.getValue();
			// The interval is 1000*60*3 = 180000 ms; with >= a user idle for exactly 180000 ms is
			// already closed.
			if(now - user.sessionLastActivity >= EXPIRED_SESSION_INTERVAL) {
				user.closeSession();
				iterator.remove();
			}
		}
	}

	/**
	 * Checks the sessions, closing those whose inactivity time 
	 * limit has been reached.
	 */
	@Override
	public synchronized final void actionPerformed(final ActionEvent e) {
		// Any ActionEvent starts a full scan; the event itself is not inspected.
		checkSessions();
	}
	
}
