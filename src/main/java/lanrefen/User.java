/*
 * Holds the state of one user's conversation: the emotions matrix, the memory table, an optional
 * cache of messages for logging, and the session times. initialize can be run again on an existing
 * User. It keeps the matrix and the table when their prototype arrays are the same length, and
 * only resets them in that case. closeSession hands memory and cached messages to their handlers,
 * and newMessage records activity.
 */
package lanrefen;

import lanrefen.log.BotLogSaver;
import lanrefen.log.NoLogSaver;
import lanrefen.memory.BotMemoryHandler;
import lanrefen.util.TimeCacheThread;

public final class User {
    protected Comparable<?> userAccount;
    public EmotionsMatrix emotionsMatrix = null;
    protected UserMemoryTable memoryTable = null;
    protected UserMessagesCache messagesCache;
    
    protected String overridedReply = null;
    protected Rule lastAnswerRule = null;
    protected long sessionStart;
    protected long sessionLastActivity;

    /**
     * Creating a User and re-initialising one take the same path.
     */
    protected User(Comparable<?> userAccount, Emotion[] emotionsPrototype, Memory[] memoriesPrototype, BotMemoryHandler memoryHandler, BotLogSaver logSaver) {
        this.initialize(userAccount, emotionsPrototype, memoriesPrototype, memoryHandler, logSaver);
    }

    public final void initialize(Comparable<?> userAccount, Emotion[] emotionsPrototype, Memory[] memoriesPrototype, BotMemoryHandler memoryHandler, BotLogSaver logSaver) {
        this.userAccount = userAccount;

        // A new matrix is built only when none exists or the number of emotions changed. Otherwise
        // the existing one is reset in place.
        if ((this.emotionsMatrix == null) || (this.emotionsMatrix.emotionsPrototype.length != emotionsPrototype.length)) {
            this.emotionsMatrix = new EmotionsMatrix(emotionsPrototype);
        } else {
            this.emotionsMatrix.resetEmotionsMatrix();
        }

        if ((this.memoryTable == null) || (this.memoryTable.memoriesPrototype.length != memoriesPrototype.length)) {
            this.memoryTable = new UserMemoryTable(userAccount, memoriesPrototype, memoryHandler);
        } else {
            this.memoryTable.resetMemoryTable();
        }

        // Only a NoLogSaver disables the cache. The other methods check for null before they use
        // it.
        if (!(logSaver instanceof NoLogSaver)) {
            this.messagesCache = new UserMessagesCache(userAccount, logSaver);
        } else {
            this.messagesCache = null;
        }
        
        // Both times start at the cached clock value, not a fresh system call.
        this.sessionStart = this.sessionLastActivity = TimeCacheThread.currentTimeMillis;
    }

    public final void closeSession() {
        // Memory is flushed before messages. memoryTable is set by initialize, so it is non-null
        // here.
        this.memoryTable.flushMemory();
        
        if (this.messagesCache != null) {
            this.messagesCache.flushMessages();
        }
    }

    public final void newMessage(final String userInput, final String botReply) {
        this.sessionLastActivity = TimeCacheThread.currentTimeMillis;
        
        if (this.messagesCache != null) {
            this.messagesCache.newMessage(userInput, botReply);
        }
    }
}
