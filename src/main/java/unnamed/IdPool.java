/*
 * Hands out integer ids from a set numbered 0 to count-1 that has gone through
 * BattleQueue.shuffle, and takes ids back. allocate and allocateMany pop from usedIds, which holds
 * the ids ready to hand out despite its name. release and its aliases push returned ids onto
 * freeIds, and they stay there until restoreAll merges both queues, shuffles them and refills
 * usedIds. reset must run first to fill the pool. Each queue change happens under lock, but
 * hasAvailable reads the sizes for its first check without it.
 */
package unnamed;

public final class IdPool {
  private int[] pool;
  private final IntQueue freeIds = new IntQueue();
  private final IntQueue usedIds = new IntQueue();
  private final Object lock = new Object();

  /**
   * A pool array whose length already matches is kept and reshuffled as it is, since it still
   * holds each id from 0 to count-1 exactly once. Any other length, including the first call,
   * rebuilds it. A negative count fails on the array allocation.
   */
  public final void reset(int count) {
    if (this.pool == null || this.pool.length != count) {
      this.pool = new int[count];

      for(int i = 0; i < count; ++i) {
        this.pool[i] = i;
      }
    }

    BattleQueue.shuffle(this.pool);
    synchronized(this.lock) {
      this.freeIds.clear();
      this.usedIds.clear();

      for(int i = 0; i < count; ++i) {
        this.usedIds.push(this.pool[i]);
      }

    }
  }

  /**
   * toArray may give null for a queue, so the three branches copy whichever arrays exist. For
   * example, free [4, 7] and used [2] merge to [4, 7, 2] before the shuffle. When both are null
   * there is nothing to restore, and ProtocolException(1) is thrown.
   */
  public final void restoreAll() throws ProtocolException {
    synchronized(this.lock) {
      int[] merged;
      int[] free = this.freeIds.toArray();
      int[] used = this.usedIds.toArray();
      if (free != null && used != null) {
        merged = new int[free.length + used.length];
        System.arraycopy(free, 0, merged, 0, free.length);
        System.arraycopy(used, 0, merged, free.length, used.length);
      } else if (used != null) {
        merged = new int[used.length];
        System.arraycopy(used, 0, merged, 0, used.length);
      } else {
        if (free == null) {
          throw new ProtocolException(1);
        }

        merged = new int[free.length];
        System.arraycopy(free, 0, merged, 0, free.length);
      }

      BattleQueue.shuffle(merged);
      this.usedIds.clear();
      this.freeIds.clear();

      for(int i = 0; i < merged.length; ++i) {
        this.usedIds.push(merged[i]);
      }

    }
  }

  /**
   * The loop walks ids from last to first and inserts each one at the head, which leaves ids[0] at
   * the head, so the ids come out in the order given. Negative ids are skipped.
   */
  public final void addFree(int[] ids) {
    if (ids != null) {
      synchronized(this.lock) {
        int i = ids.length - 1;

        for(; i >= 0; --i) {
          if (ids[i] >= 0) {
            // insert at the head of the queue so these ids are handed out first
            IntNode node = new IntNode(ids[i]);
            if (this.usedIds.head == null) {
              this.usedIds.tail = node;
              this.usedIds.head = node;
            } else {
              node.next = this.usedIds.head;
              this.usedIds.head = node;
            }
            this.usedIds.size++;
          }
        }

      }
    }
  }

  public final void release(int id) {
    synchronized(this.lock) {
      if (id >= 0) {
        this.freeIds.push(id);
      }
    }
  }

  public final void release(int[] ids) { this.releaseMany(ids); }

  /**
   * Negative ids are skipped, the same as in the single-id release.
   */
  public final void releaseMany(int[] ids) {
    if (ids != null) {
      synchronized(this.lock) {
        for(int i = 0; i < ids.length; ++i) {
          if (ids[i] >= 0) {
            this.freeIds.push(ids[i]);
          }
        }

      }
    }
  }

  public final int allocate() {
    synchronized(this.lock) {
      return this.usedIds.pop();
    }
  }

  /**
   * result is allocated before the lock is taken, so a negative count fails without touching the
   * queues.
   */
  public final int[] allocateMany(int count) {
    int[] result = new int[count];
    synchronized(this.lock) {
      for(int i = 0; i < count; ++i) {
        result[i] = this.usedIds.pop();
      }

      return result;
    }
  }

  /**
   * Throws when both queues together hold fewer than amount ids. Otherwise it returns true when
   * usedIds alone is short, which is the case restoreAll covers by merging freeIds back. Example:
   * used 2, free 5 and amount 4 give true.
   */
  public final boolean hasAvailable(int amount) throws ProtocolException {
    if (this.usedIds.size + this.freeIds.size < amount) {
      throw new ProtocolException(1);
    } else {
      synchronized(this.lock) {
        return this.usedIds.size < amount;
      }
    }
  }

  // The same operations under the names the callers use: a played or discarded card goes back
  // to the pool.
  public final void remove(int id) { this.release(id); }
  public final void use(int id) { this.release(id); }
  public final void removeTile(int id) { this.release(id); }
  public final void removeItem(int id) { this.release(id); }
  public final void removeAt(int id) { this.release(id); }
  /**
   * Despite its name, get returns nothing and releases the id like the others.
   */
  public final void get(int id) { this.release(id); }
  public final void removeCards(int[] ids) { this.releaseMany(ids); }
  public final void removeTiles(int[] ids) { this.releaseMany(ids); }
  public final void addCards(int[] ids) { this.releaseMany(ids); }
  public final void reclaim(int[] ids) { this.releaseMany(ids); }
}
