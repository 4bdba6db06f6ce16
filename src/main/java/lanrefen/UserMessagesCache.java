/*
 * Buffers one user's exchanges as (input, reply, time) triples and hands them to a BotLogSaver in
 * batches. The methods are synchronized on the cache, so adding, flushing and copying do not
 * interleave.
 */
package lanrefen;

import lanrefen.log.BotLogSaver;
import lanrefen.log.NoLogSaver;
import lanrefen.util.TimeCacheThread;
import lanrefen.util.Triple;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

final class UserMessagesCache {
    /**
     * Batch size, and also the initial capacity of the Vector.
     */
    private static final int MAX_MESSAGES = 25;
    
    private final BotLogSaver logSaver;
    private final Comparable<?> userAccount;
    
    private final Vector<Triple<String, String, Long>> messagesList;

    protected UserMessagesCache(Comparable<?> userAccount, BotLogSaver logSaver) {
        this.logSaver = logSaver;
        this.userAccount = userAccount;
        this.messagesList = new Vector<Triple<String, String, Long>>(MAX_MESSAGES);
    }

    protected UserMessagesCache(String userAccount) {
        this(userAccount, NoLogSaver.standardSaver);
    }

    public final synchronized void newMessage(final String userInput, final String botReply) {
        // The time comes from the cached clock in TimeCacheThread.
        this.messagesList.add(new Triple<String, String, Long>(userInput, botReply, TimeCacheThread.currentTimeMillis));
        
        // The Vector starts with capacity 25 and is cleared at size 25, so it never grows. The
        // 25th message therefore triggers a flush followed by a clear.
        if (this.messagesList.size() >= this.messagesList.capacity()) {
            this.flushMessages();
            this.messagesList.clear();
        }
    }

    /**
     * Hands over the live list, which is not cleared here, so entries passed on outside newMessage
     * stay in the cache.
     */
    public final synchronized void flushMessages() {
        this.logSaver.saveMessagesList(this.userAccount, this.messagesList);
    }

    public final synchronized List<Triple<String, String, Long>> getMessagesList() {
        // Returns a new list of copied triples, so callers do not hold the cache's own entries.
        List<Triple<String, String, Long>> newMessagesList = new ArrayList<Triple<String, String, Long>>(this.messagesList.size());
        for (Triple<String, String, Long> triple : this.messagesList) {
            newMessagesList.add(new Triple<String, String, Long>(triple));
        }
        
        return newMessagesList;
    }
}
