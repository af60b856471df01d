/*
 * Keeps one Trackers per application context. It is created lazily under the class lock and holds
 * that context's network tracker.
 */
package trackers;

import android.content.Context;

import app.state.ConstraintTracker;
import app.state.NetworkStateTracker;

import executor.TaskExecutor;

import network.NetworkState;

/**
 * Holds the trackers, one set per application.
 */
public class Trackers {

    private static Trackers instance;

    private final Context context;

    private final ConstraintTracker<NetworkState> networkTracker;

    private Trackers(final Context context, final TaskExecutor taskExecutor) {
        this.context = context;
        networkTracker = NetworkStateTracker.create(context, taskExecutor);
    }

    /**
     * @return The trackers of this context's application; the first call's executor is kept
     */
    public static synchronized Trackers getInstance(final Context context, final TaskExecutor taskExecutor) {
        // Activity and service contexts are reduced to their application context, so they share
        // one instance.
        final Context app = context.getApplicationContext();
        // The contexts are compared by identity. For the same application the existing instance is
        // returned and the executor argument is ignored; a different application replaces the
        // instance.
        if (instance == null || instance.context != app) {
            instance = new Trackers(app, taskExecutor);
        }
        return instance;
    }

    public ConstraintTracker<NetworkState> getNetworkTracker() {
        return networkTracker;
    }
}
