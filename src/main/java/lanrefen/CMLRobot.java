package lanrefen;

import lanrefen.filter.FilterInterface;
import lanrefen.log.BotLogSaver;
import lanrefen.log.NoLogSaver;
import lanrefen.memory.BotMemoryHandler;
import lanrefen.memory.NoMemoryHandler;
import lanrefen.util.Couple;
import lanrefen.util.Triple;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Timer;

/** Provides a CML virtual robot that holds a CMLDatabase and a cache of users.
 * The robot registers itself as a listener of its database.
 */
public class CMLRobot implements CMLDatabaseListener {
	private CMLDatabase database;
	private UsersCache usersCache; 
	/**
	 * The size the users cache is built with, kept for databaseChanged.
	 */
	private final int usersCacheSize;
	/**
	 * Default users cache size for the constructors that take none.
	 */
	private static final int MAX_USERS_CACHE_SIZE  = 1000;
	/**
	 * Kept so shutDown can detach the users cache from the timer.
	 */
	private Timer timer;
	protected BotMemoryHandler memoryHandler;
	protected BotLogSaver logSaver;
	private FilterInterface filter = null;

	/** Creates a new bot with a specified database, a specified
	 * memory handler, a specified log saver and a specified maximum users
	 * cache size.
	 * 
	 * @param database the database, can't be null
	 * @param memoryHandler the custom memory handler, or null for none
	 * @param logSaver the custom log saver, or null for none
	 * @param usersCacheSize the size of the users cache, must be greater than zero
	 * @throws IllegalArgumentException if database is null or usersCacheSize is not positive
	 */
	public CMLRobot(CMLDatabase database, BotMemoryHandler memoryHandler, BotLogSaver logSaver, int usersCacheSize) {
		if (database == null) throw new IllegalArgumentException("database can't be null!");
		if (usersCacheSize <=0) throw new IllegalArgumentException("usersCache's size must be greater than zero!");
		this.database = database;
		// A null handler or saver is replaced with the shared no-op instance.
		if (memoryHandler != null)
			this.memoryHandler = memoryHandler;
		else
			this.memoryHandler = NoMemoryHandler.standardHandler;
		if (logSaver != null)
			this.logSaver = logSaver;
		else
			this.logSaver = NoLogSaver.standardSaver;
		this.usersCacheSize = usersCacheSize;
		usersCache = new UsersCache(this, database.emotionsPrototype, database.memoriesPrototype, usersCacheSize);
		// The database keeps this robot as a listener until shutDown removes it, so database
		// changes rebuild this cache.
		database.listenersList.add(this);
	}

	/** Creates a new bot with a specified database, a specified
	 * memory handler, a specified log saver and a standard users
	 * cache size.
	 * 
	 * @param database the database, can't be null
	 * @param memoryHandler the custom memory handler, or null for none
	 * @param logSaver the custom log saver, or null for none
	 * @throws IllegalArgumentException if database is null
	 */
	public CMLRobot(CMLDatabase database, BotMemoryHandler memoryHandler, BotLogSaver logSaver) {
		this(database, memoryHandler, logSaver, MAX_USERS_CACHE_SIZE);
	}
	
	/** Creates a new bot with a specified database,
	 * a void memory handler, a void log saver and a standard users
	 * cache size.
	 * 
	 * @param database the database, can't be null
	 * @throws IllegalArgumentException if database is null
	 */
	public CMLRobot(CMLDatabase database) {
		this(database, NoMemoryHandler.standardHandler, NoLogSaver.standardSaver, MAX_USERS_CACHE_SIZE);
	}
	
	/** Overrides the next reply. 
	 * 
	 * @param userAccount an unique user account, can't be null
	 * @param overridedReply the reply for the next call of getAnswer().
	 * To return to use the database's reply, just call removeOverridedReply() 
	 * @throws CMLRobotException if the robot has already shut down
	 */
	public final void overrideReply(Comparable<?> userAccount, String overridedReply) {
		// A null database marks a robot that has been shut down.
		if (database == null) throw new CMLRobotException("robot has already shutdown!");
		if (userAccount == null) throw new IllegalArgumentException("userAccount can't be null!");
		User user = usersCache.getUser(userAccount);
		// The stored reply is used by the next getRobotAnswer call for this user and then cleared.
		user.overridedReply = overridedReply;
	}
	
	/** Just remove the reply
	 * 
	 * @param userAccount an unique user account, can't be null
	 */
	public final void removeOverridedReply(Comparable<?> userAccount) {
		// Storing null clears the override.
		overrideReply(userAccount, null);
	}
	
	/** Forces a user's removal
	 * 
	 * @param userAccount an unique user account, can't be null
	 */
	public final void removeUser(Comparable<?> userAccount) {
		if (database == null) throw new CMLRobotException("robot has already shutdown!");
		if (userAccount == null) throw new IllegalArgumentException("userAccount can't be null!");
		this.usersCache.removeUser(userAccount);
	}
	
	/** Gets a list of all users coupled with the last sessions' activity
	 * 
	 * @return A list of all users coupled with the last sessions' activity
	 */
	public final List<Couple<Comparable<?>,Long>> getSessionsList() {
		List<Couple<Comparable<?>,Long>> sessionsList = new ArrayList<Couple<Comparable<?>,Long>>();
		// Locks the cache while entries are copied into a new list, so callers may change the
		// returned list freely.
		synchronized (this.usersCache) {
			usersCache.checkSessions();
			Set<Map.Entry<Comparable<?>,User>> entrySet = usersCache.entrySet();
			Iterator<Map.Entry<Comparable<?>,User>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Map.Entry<Comparable<?>,User> entry = iterator.next();
				Comparable<?> userName = entry.getKey();
				User user = entry.getValue();
				Couple<Comparable<?>,Long> couple = new Couple<Comparable<?>,Long>
				(userName, user.sessionLastActivity);
				sessionsList.add(couple);
			}
			return sessionsList;
		}
	}

	/** Gets the last part of conversation as a list of question, answer
	 * and times
	 * 
	 * @param userAccount the user account name
	 * @return the last part of conversation
	 */
	public final List<Triple<String,String,Long>> getMessagesList
	(Comparable<?> userAccount) {
		User user = usersCache.getUser(userAccount);
		if (user == null) return null;
		UserMessagesCache messagesCache = user.messagesCache;
		if (messagesCache == null) return null;
		return messagesCache.getMessagesList();
	}

	/** Attaches the users cache as action listener of an external timer.
	 * 
	 * @param timer the timer
	 */
	public final void setSessionsTimer(Timer timer) {
		this.timer = timer;
		timer.addActionListener(usersCache);
	}
	
	/** Find a reply using only category name
	 * 
	 * @param categoryName the desired category name
	 * @param parameters the parameters used to build the reply, may be null
	 * 
	 * @return the reply, or null if no category has that name
	 */
	public final String getAnswerFromCategory(String categoryName, Map<String,String> parameters) {
		boolean find = false;
		int categoryIndex;
		// Linear search where the first equal name wins. The name and category arrays share
		// indices.
		for (categoryIndex=0; categoryIndex<this.database.categoriesNameArray.length;categoryIndex++) {
			if (this.database.categoriesNameArray[categoryIndex].equals(categoryName)) {
				 find = true;
				 break;
			}
		}
		if (find == false) return null;
		ReferenceToken category = new ReferenceToken
		(this.database.categoriesArray[categoryIndex],0L,0L,false);
		return category.toStringBuilder(null, "", 0L, 0L, parameters, null, null, 0).toString();
	}
	
	/** Find a reply using only category name
	 * 
	 * @param categoryName the desired category name
	 * 
	 * @return the reply, or null if no category has that name
	 */
	public final String getAnswerFromCategory(String categoryName) {
		return this.getAnswerFromCategory(categoryName,null);
	}
	
	/** Gets a suitable reply for a user from the database.
	 * 
	 * @param userAccount an unique user identifier, can't be null
	 * @param userMessage can't be null
	 * @param parameters parameters for the reply, may be null
	 * @throws CMLRobotException if the robot has already shut down
	 * @throws IllegalArgumentException if userAccount or userMessage is null
	 * @return a CMLRobotAnswer object, or null if no phrase of the UNKNOWN category is available
	 */
	public final CMLRobotAnswer getRobotAnswer(Comparable<?> userAccount, String userMessage, Hashtable<String,String> parameters) {
		if (database == null) throw new CMLRobotException("robot has already shutdown!");
		if (userAccount == null) throw new IllegalArgumentException("userAccount can't be null!");
		if (userMessage == null) throw new IllegalArgumentException("userMessage can't be null!");
		// special messages return the engine information
		if (userMessage.contains("about_engine") 
				|| userMessage.contains("about_cml") 
				|| userMessage.contains("*#06#"))
			return new CMLRobotAnswer(
					"[ lanrefen-full-0.9.6, created by Sample Author, http://www.author.example ]",
					CMLRobotAnswer.AnswerType.OVERRIDED,
					false,
					"<ABOUT>");
		CMLRobotAnswer robotAnswer;
		User user = this.usersCache.getUser(userAccount);
		if (user.overridedReply != null) {
			String overridedReply = user.overridedReply;
			// Cleared before use, so an override is given only once.
			user.overridedReply = null;
			robotAnswer = new CMLRobotAnswer(
					overridedReply,
					CMLRobotAnswer.AnswerType.OVERRIDED,
					false,
					"<OVERRIDED>");
		}
		else {
			robotAnswer = database.findRobotAnswer(userAccount, userMessage, user,parameters);
			if (robotAnswer == null) return null;
		}
		// Applied to both overridden and database replies before recording, so history holds the
		// filtered text.
		if (filter != null) robotAnswer.answerText = filter.applyFilter(robotAnswer.answerText);
		user.newMessage(userMessage, robotAnswer.answerText);
		return robotAnswer;
	}

	
	/** Gets a suitable reply for a user from the database.
	 * 
	 * @param userAccount an unique user identifier, can't be null
	 * @param userMessage can't be null
	 * @throws IllegalArgumentException if userAccount or userMessage is null
	 * @return a CMLRobotAnswer object, or null if no phrase of the UNKNOWN category is available
	 */
	public final CMLRobotAnswer getRobotAnswer(Comparable<?> userAccount, String userMessage) {
		return getRobotAnswer(userAccount,userMessage,null);
	}

	/** Gets the text of a suitable reply for a user from the database.
	 * 
	 * @param userAccount an unique user identifier, can't be null
	 * @param userMessage can't be null
	 * @param parameters parameters for the reply, may be null
	 * @throws CMLRobotException if the robot has already shut down
	 * @throws IllegalArgumentException if userAccount or userMessage is null
	 * @return the reply text, or null if no answer was returned
	 */
	public final String getAnswer(Comparable<?> userAccount, String userMessage, Hashtable<String,String> parameters) {
		CMLRobotAnswer robotAnswer = getRobotAnswer(userAccount, userMessage, parameters);
		if (robotAnswer == null) return null;
		return robotAnswer.getAnswerText();
	}
	
	/** Gets the text of a suitable reply for a user from the database.
	 *  
	 * @param userAccount an unique user identifier, can't be null
	 * @param userMessage can't be null
	 * @throws IllegalArgumentException if userAccount or userMessage is null
	 * @return the reply text, or null if no answer was returned
	 */
	public final String getAnswer(Comparable<?> userAccount, String userMessage) {
		return getAnswer(userAccount,userMessage,null);		
	}
	
	/** Set a CML filter that will be used on every reply
	 */
	public final void setFilter(FilterInterface filter) {
		// Null is rejected; removeFilter clears the filter instead.
		if (filter == null) throw new IllegalArgumentException("filter can't be null!");
		this.filter = filter;
	}
	
	/** Remove the CML filter used on every reply
	 */
	public final void removeFilter() {
		this.filter = null;
	}

	/** Shut down the robot, flushing the users cache
	 */
	public final void shutDown() {
		// Deregisters first so databaseChanged no longer reaches this robot. The null database
		// makes later calls throw CMLRobotException.
		this.database.listenersList.remove(this);
		this.database = null;
		if (this.timer != null) {
			this.timer.removeActionListener(usersCache);
		}
		// Flushed before the references are dropped.
		this.usersCache.flushUsersCache();
		this.usersCache = null;
		this.memoryHandler = null;
		this.logSaver = null;
	}

	/** Flushes the users cache.
	 */
	public final void flushUsersCache() {
		usersCache.flushUsersCache();
	}
	
	/** Upon database changed automatically called,
	 * will reset all sessions caches
	 */
	@Override
	public final void databaseChanged() {
		if (this.database == null) throw new CMLRobotException("robot has already shutdown!");
		// Current user states are flushed, and a new cache of the same size is built from the
		// database's current prototypes; the timer moves to the new cache.
		this.usersCache.flushUsersCache();
		if (this.timer != null) this.timer.removeActionListener(usersCache);
		this.usersCache = new UsersCache(this, this.database.emotionsPrototype,
				this.database.memoriesPrototype, usersCacheSize);
		if (this.timer != null) this.timer.addActionListener(usersCache);
	}
}
