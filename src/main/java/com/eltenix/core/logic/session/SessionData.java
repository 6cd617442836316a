/*
 * Tracks the current play session, a list of closed sessions waiting to be reported, and a counter
 * of nested opens. startSession reuses the newest closed session if the gap since its end is
 * within the delay limit, or starts a new one. It then reports every other closed session with
 * positive play time to SDKClient as a metric and empties the list. endSession moves the current
 * session into the list only when the counter returns to zero, so each startSession needs a
 * matching endSession.
 */
package com.eltenix.core.logic.session;

import com.eltenix.core.logic.NetworkStorage;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Session repository.
 */
public class SessionData implements Serializable {

    /** Unique number of version for serialization. */
    private static final long serialVersionUID = 3L;

    /** The current opened Session. */
    private Session currentSession;

    /** The array of closed sessions. */
    private CopyOnWriteArrayList<Session> sessions;

    /** The count of opened Session. */
    private int openedCount;

    private String userKey;

    private String userId;

    private String prevUserId;

    public SessionData() {
        sessions = new CopyOnWriteArrayList<>();
        reset();

    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getUserKey() {
        return userKey;
    }

    /**
     * Reset session information.
     */
    public void reset() {
        // Only the open counter is cleared; the current session and the closed list keep their
        // contents.
        openedCount = 0;
    }

    /**
     * Start a new session or resume the last closed one.
     *
     * @param level               the level in game
     */
    public void startSession(int level) {
        if (sessions == null) {
            sessions = new CopyOnWriteArrayList<>();
        }
        
        CoreLog.d("ElteNix", "Session size: " + sessions.size() + " Opened: " + openedCount);
        if (sessions.size() > 0) {
            Session lastSession = sessions.get(sessions.size() - 1);

            long currentTime = DeviceUtils.getCurrentUnixTime();

            // Gap in seconds between now and the end of the last closed session; for example, an
            // end of 1000 and a current time of 1015 give 15.
            long delayValue = currentTime - lastSession.getEndTime();

            CoreLog.d("ElteNix", "Last session: " + lastSession.toString());
            
            // This value applies only when SDKClient has no NetworkStorage; otherwise the limit
            // comes from the storage.
            long delayLimit = 20L; // default value
            NetworkStorage storage = SDKClient.getInstance().getNetworkStorage();
            if (storage != null)
            	delayLimit = storage.getSessionDelayLimit();
            
            // Within the limit, the closed session is taken back out of the list and reused, and
            // the gap goes into its delay so it is not counted as play time.
            if (delayValue <= delayLimit) {
                sessions.remove(sessions.size()-1);
                currentSession = lastSession;
                currentSession.addDelay(delayValue);
                CoreLog.d("ElteNix", "Delay after: " + currentSession.getDelay());
            }
        }

        if (currentSession == null) {
            CoreLog.d("ElteNix", "Start new session on user " + userId);
            currentSession = new Session(level);
        } else {
            CoreLog.d("ElteNix", "Resume session on user " + userId);
        }

        // Iterating a CopyOnWriteArrayList walks a snapshot, so the sessions to drop are collected
        // first and removed afterwards with removeAll.
        Iterator<Session> closeSessionsIterator = sessions.iterator();
        ArrayList<Session> needDeleteSessions = new ArrayList<>();
        while (closeSessionsIterator.hasNext()) {
            Session sessionLoop = closeSessionsIterator.next();
            // Sessions with zero or negative play time are dropped without a metric. Every entry
            // was closed by endSession before being added, so toMetric does not return null here.
            if (sessionLoop.getPlayTime()>0) {
                SDKClient.getInstance().addMetric(sessionLoop.getEndLevel(), sessionLoop.toMetric());
            }
            needDeleteSessions.add(sessionLoop);
        }
        sessions.removeAll(needDeleteSessions);

        openedCount++;
    }

    /**
     * Gets the current opened session.
     *
     * @return the opened session
     */
    public Session getCurrentSession() {
        return currentSession;
    }

    /**
     * Close the current Session.
     *
     * @param level the end level
     */
    public void endSession(int level) {
        CoreLog.d("ElteNix", "Current session: " + currentSession);
        if (currentSession != null) {
            CoreLog.d("ElteNix", "Opened sessions: " + openedCount);
            openedCount--;
            currentSession.close(level);
            // With nested opens the session is closed but stays current until the last matching
            // endSession.
            if (openedCount == 0) {
                sessions.add(currentSession);
                currentSession = null;
            }

            CoreLog.d("ElteNix", "End session on user " + userId);
        }
    }

    /**
     * Checks for open sessions.
     *
     * @return true if session have opened sessions
     */
    public boolean hasOpenSessions() {
        return openedCount > 0;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setPrevUserId(String prevUserId) {
        this.prevUserId = prevUserId;
    }

    public String getPrevUserId() {
        return prevUserId;
    }
}
