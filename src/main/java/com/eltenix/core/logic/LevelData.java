/*
 * Keeps one level's resource counters: four name-to-count maps for balance, earned, spent and
 * bought, plus the level number, a new flag and the time that flag was raised. Counters grow
 * through the up methods, which add to an existing entry or start it at the given count. The new
 * flag only goes one way on an object: once true it stays true, and raising it stamps the
 * timestamp with the value from DeviceUtils.getCurrentUnixTime.
 */
package com.eltenix.core.logic;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;

public class LevelData implements Serializable {

    private static final long serialVersionUID = 5L;
    private static final String TAG = LevelData.class.getSimpleName();
    private int level;
    private long timestamp;
    private boolean isNewFlag = false;
    private HashMap<String, Integer> balance;
    private HashMap<String, Integer> earned;
    private HashMap<String, Integer> spent;
    private HashMap<String, Integer> bought;
    private long firstTimestamp;
    private long lastTimestamp;

    {
        // Runs before every constructor body, so each instance starts at level 1 with timestamp 0
        // and empty maps, and the two-argument constructor only overrides the level and the flag.
        timestamp = 0;
        level = 1;
        balance = new HashMap<String, Integer>();
        spent = new HashMap<String, Integer>();
        earned = new HashMap<String, Integer>();
        bought = new HashMap<String, Integer>();
    }


    public LevelData() {
    }

    public LevelData(int level, boolean isNew) {
        this();
        this.level = level;
        // Goes through setNew rather than assigning the flag, so passing true also records the
        // timestamp.
        this.setNew(isNew);
    }

    // copies level and resources; the new flag and timestamp are reset
    public LevelData createLevelDataForClone() {
        LevelData levelData = new LevelData();
        levelData.level = this.level;
        levelData.isNewFlag = false;
        levelData.timestamp = 0;

        // HashMap.clone copies the map but shares its keys and values; since String and Integer
        // are immutable, later up calls on the copy leave this object's counters unchanged.
        levelData.balance = (HashMap<String, Integer>) this.balance.clone();
        levelData.earned = (HashMap<String, Integer>) this.earned.clone();
        levelData.spent = (HashMap<String, Integer>) this.spent.clone();
        levelData.bought = (HashMap<String, Integer>) this.bought.clone();
        levelData.firstTimestamp = this.firstTimestamp;
        levelData.lastTimestamp = this.lastTimestamp;


        return levelData;
    }

    public HashMap<String, Integer> getBalance() {
        return balance;
    }

    public HashMap<String, Integer> getBought() {
        return bought;
    }

    public HashMap<String, Integer> getEarned() {
        return earned;
    }

    public int getLevel() {
        return level;
    }

    public HashMap<String, Integer> getSpent() {
        return spent;
    }

    public long getTimestamp() {
        return timestamp;
    }


    public boolean isNew() {
        return isNewFlag;
    }

    public void setBalance(HashMap<String, Integer> balance) {
        // A null argument is ignored, so callers passing no balance keep the current map; a
        // non-null map is stored by reference, not copied.
        if (balance != null) {
            this.balance = balance;
        }
    }

    public void setNew(boolean isNew) {
        // Only acts while the flag is false: setNew(true) raises it and stamps the timestamp,
        // after which setNew(false) and repeated setNew(true) do nothing, so the first timestamp
        // is kept.
        if (!this.isNewFlag) {
            this.isNewFlag = isNew;
            if (isNewFlag) this.timestamp = DeviceUtils.getCurrentUnixTime();
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("\nLevel: ").append(level);
        sb.append("\nTimestanp: ").append(timestamp);
        sb.append("\nIsNew: ").append(isNewFlag);
        sb.append("\nBalance: ").append(balance.toString());
        sb.append("\nSpent: ").append(spent.toString());
        sb.append("\nEarned: ").append(earned.toString());
        sb.append("\nBought: ").append(bought.toString());
        return sb.toString();
    }


    public void upBought(String nameProperty, int count) {
        // Adds count to the stored value or inserts count when the name is absent; for example
        // bought {gold=3} becomes {gold=5} after upBought("gold", 2), and an empty map becomes
        // {gold=2}. Negative counts are added as given.
        if (bought.containsKey(nameProperty)) {
            int value = this.bought.get(nameProperty);
            this.bought.put(nameProperty, value + count);
        } else {
            this.bought.put(nameProperty, count);
        }
    }

    public void upEarned(String nameProperty, int count) {
        // Same add-or-insert rule as upBought, applied to the earned map.
        if (earned.containsKey(nameProperty)) {
            int value = this.earned.get(nameProperty);
            this.earned.put(nameProperty, value + count);
        } else {
            this.earned.put(nameProperty, count);
        }
    }

    public void upSpend(String nameProperty, int count) {
        // Same add-or-insert rule as upBought, applied to the spent map.
        if (spent.containsKey(nameProperty)) {
            int value = this.spent.get(nameProperty);
            this.spent.put(nameProperty, value + count);
        } else {
            this.spent.put(nameProperty, count);
        }
    }

}
