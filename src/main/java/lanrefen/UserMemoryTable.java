/*
 * Holds one user's memory items as strings, indexed like memoriesPrototype, where null means
 * unset. A reset first fills each item from its prototype's initial value and then overlays the
 * items that the memory handler has saved for the user. flushMemory sends the whole table back to
 * the handler. backup and restore copy the items to and from a second array of the same length.
 */
package lanrefen;

import lanrefen.memory.BotMemoryHandler;
import lanrefen.memory.NoMemoryHandler;

import java.util.Hashtable;

final class UserMemoryTable {
    private final BotMemoryHandler memoryHandler;
    private final Comparable<?> userAccount;

    protected final Memory[] memoriesPrototype;
    /**
     * Null means the item is unset, and setMemoryItem stores "" as null.
     */
    protected final String[] memoryArray;
    /**
     * Cleared by every reset, so a restore with no backup since the last reset sets every item to
     * null.
     */
    protected final String[] memoryBackupArray;

    protected UserMemoryTable(Comparable<?> userAccount, Memory[] memoriesPrototype, BotMemoryHandler memoryHandler) {
        this.memoryHandler = memoryHandler;
        this.memoriesPrototype = memoriesPrototype;
        this.userAccount = userAccount;

        this.memoryArray = new String[memoriesPrototype.length];
        this.memoryBackupArray = new String[memoriesPrototype.length];
        // Runs after both arrays exist, because the reset writes into them.
        this.resetMemoryTable();
    }

    protected UserMemoryTable(Comparable<?> userAccount, Memory[] memoriesPrototype) {
        this(userAccount, memoriesPrototype, NoMemoryHandler.standardHandler);
    }

    /**
     * Saved values override initial values because they are applied second. The handler is looked
     * up by userAccount.toString(), so userAccount must be non-null.
     */
    protected final void resetMemoryTable() {
        for (int m = 0; m < this.memoryArray.length; m ++) {
            if (this.memoriesPrototype[m].initialValue != null) {
                // Initial values are evaluated with no input, labels mask 1L, incompatible labels
                // mask 0L, and no user.
                this.memoryArray[m] = this.memoriesPrototype[m].initialValue.toStringBuilder(this.userAccount, null, 1L, 0L, null, null, null).toString();
            } else {
                this.memoryArray[m] = null;
            }
            
            this.memoryBackupArray[m] = null;
        }

        // The items saved by the memory handler replace the initial values.
        Hashtable<String, String> savedTable = this.memoryHandler.getMemoryTable(this.userAccount.toString());
        for (int m = 0; m < this.memoryArray.length; m ++) {
            if (savedTable.containsKey(this.memoriesPrototype[m].name)) {
                // Goes through setMemoryItem, so an item saved as "" loads as unset.
                this.setMemoryItem(m, savedTable.get(this.memoriesPrototype[m].name));
            }
        }
    }

    public final String getMemoryItem(int itemIndex) {
        return (this.memoryArray[itemIndex]);
    }

    public final void setMemoryItem(int memoryIndex, String itemValue) {
        // "" is stored as null, so containsMemoryItem reports false for it.
        if ("".equals(itemValue)) {
            this.memoryArray[memoryIndex] = null;
        } else {
            this.memoryArray[memoryIndex] = itemValue;
        }
    }

    public final boolean containsMemoryItem(int itemIndex) {
        if (this.memoryArray[itemIndex] != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hands every item to the memory handler, an unset item as "" so that the handler deletes it.
     */
    public final void flushMemory() {
        Hashtable<String, String> table = new Hashtable<String, String>();
        // Keys are the prototype names, so two prototypes with the same name leave only the later
        // value.
        for (int m = 0; m < this.memoryArray.length; m ++) {
            table.put(this.memoriesPrototype[m].name, this.memoryArray[m] == null ? "" : this.memoryArray[m]);
        }
        this.memoryHandler.setMemoryTable(this.userAccount.toString(), table);
    }

    public final void backup() {
        for (int m = 0; m < this.memoryArray.length; m ++) {
            // Only the string references are copied. Strings cannot change, so the backup still
            // fully preserves the values.
            this.memoryBackupArray[m] = this.memoryArray[m];
        }
    }

    public final void restore() {
        for (int m = 0; m < this.memoryArray.length; m ++) {
            this.memoryArray[m] = this.memoryBackupArray[m];
        }
    }
}
