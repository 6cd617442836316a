/*
 * Stores one user as a Serializable record: level, ids, referral, stored MetricsStorage batches,
 * progression events, known transaction ids, finished tutorial steps and people data. Batches are
 * appended by addMetric and handed over whole by takeMetrics, which swaps in an empty list. Both
 * methods are synchronized, so no batch is lost between them. The progression, tutorial and people
 * fields are recreated on access when null.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.ReferralMetric;
import com.eltenix.core.data.metrics.aggregated.progression.ProgressionMetric;

import java.io.Serializable;
import java.util.ArrayList;

public class UserData implements Serializable {

    public static final String TAG = UserData.class.getSimpleName();

    private static final long serialVersionUID = 2l;
    private boolean cheater = false;
    private int level = 1;
    private String userId = "";
    private String advertiserId;
    private long time;
    private long sessionStart;
    private String userKey;
    private String udid;
    private ReferralMetric referral;
    /**
     * Oldest batch first; addMetric keeps it at no more than 100 entries, and addMetrics puts a
     * list back at the front.
     */
    private ArrayList<MetricsStorage> metrics = new ArrayList<MetricsStorage>();
    private ProgressionMetric progression = new ProgressionMetric();
    private ArrayList<String> transactionIds = new ArrayList<String>();
    private ArrayList<Integer> completedTutorials = new ArrayList<Integer>();

    private com.eltenix.core.logic.people.PeopleData people = new com.eltenix.core.logic.people.PeopleData();

    private void ensureProgression() {
        if (this.progression == null)
            this.progression = new ProgressionMetric();
    }

    /**
     * Called by addMetric to make room; does nothing on an empty list.
     */
    public void removeFirstMetric() {
        if (this.metrics.size() != 0) {
            this.metrics.remove(0);
        }
    }

    public void addTutorial(int tutorial) {
        if (this.completedTutorials == null)
            this.completedTutorials = new ArrayList<Integer>();
        this.completedTutorials.add(tutorial);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setReferral(ReferralMetric referralMetric) {
        this.referral = referralMetric;
    }

    // Keeps at most 100 stored metrics, dropping the oldest one
    public synchronized void addMetric(MetricsStorage metric) {
        // Example: with 100 entries, index 0 is removed before the add, leaving 100.
        if (this.metrics.size() >= 100) {
            this.removeFirstMetric();
        }
        this.metrics.add(metric);
    }

    public synchronized void addMetrics(ArrayList<MetricsStorage> list) {
        // Inserted ahead of the batches already stored, keeping the given list's own order.
        this.metrics.addAll(0, list);
    }

    public boolean addProgression(ProgressionMetric metric) {
        ensureProgression();
        return this.progression.addEvent(metric);
    }

    /**
     * Returns true for an id seen before; otherwise it records the id and returns false, so a
     * second call with the same id returns true. The lookup is a linear scan.
     */
    public boolean checkAndAddTransaction(String transactionId) {
        if (this.transactionIds.contains(transactionId)) {
            return true;
        } else {
            this.transactionIds.add(transactionId);
        }
        return false;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSessionStart(long sessionStart) {
        this.sessionStart = sessionStart;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        // Changing the id also clears the session start time.
        this.sessionStart = 0;
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public boolean hasTutorial(int tutorial) {
        if (this.completedTutorials != null) {
            for (int completedTutorial : completedTutorials) {
                if (completedTutorial == tutorial) return true;
            }
        } else {
            completedTutorials = new ArrayList<Integer>();
        }
        return false;
    }

    public long getTime() {
        return this.time;
    }

    public String toString() {
        return "Level: " + this.level + " UserId: " + this.userId;
    }

    public boolean hasTransactions() {
        return transactionIds.size() != 0;
    }

    public String getUserId() {
        return userId;
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public String getUserKey() {
        return this.userKey;
    }

    public String getUdid() {
        return this.udid;
    }

    public ReferralMetric getReferral() {
        return this.referral;
    }

    public int getPeopleChangeCount() {
        // Returns 1 when the people data has changes and 0 otherwise, not the number of changes.
        return this.people != null && this.people.hasChanges() ? 1 : 0;
    }

    public com.eltenix.core.logic.people.PeopleData getPeople() {
        if (this.people == null)
            this.people = new com.eltenix.core.logic.people.PeopleData();
        return this.people;
    }

    // Hands over the stored metrics and starts a new list
    public synchronized ArrayList<MetricsStorage> takeMetrics() {
        ArrayList<MetricsStorage> result = this.metrics;
        // Synchronized with addMetric, so a batch added during the swap goes either into the
        // returned list or into the new one.
        this.metrics = new ArrayList<MetricsStorage>();
        return result;
    }

    public int progressionSize() {
        ensureProgression();
        return this.progression.size();
    }

    public void clearProgression() {
        ensureProgression();
        this.progression.clearEvents();
    }

    /**
     * Hands over the finished progression events, or null when none has finished; open events
     * stay until clearProgression.
     */
    public ProgressionMetric takeProgression() {
        ensureProgression();
        return this.progression.copyEvents();
    }

    public ArrayList<String> getProgressionNames() {
        ensureProgression();
        return this.progression.getEventNames();
    }
}
