/*
 * Decides whether work that asks for an unmetered network must wait, judging NetworkState values
 * from the shared network tracker.
 */
package constraints;

import model.WorkSpec;

import android.content.Context;
import android.os.Build;

import trackers.Trackers;

import executor.TaskExecutor;

import work.NetworkType;

import network.NetworkState;

/**
 * Tracks Network as unmetered.
 *
 */
public class UnmeteredConstraint extends ConstraintController<NetworkState> {

    @Override
    boolean isConstrained(final NetworkState value) {
        // Applies on every API level: being disconnected or being metered is enough on its own to
        // constrain.
        return !value.isConnected() || value.isMetered();
    }

    @Override
    boolean hasConstraint(final WorkSpec workSpec) {
        // TEMPORARILY_UNMETERED work is matched here only on API 30 (R) and later; on older levels
        // such a spec does not count as having this constraint.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && workSpec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED);
    }

    /**
     * @param context Application context
     */
    public UnmeteredConstraint(final Context context, final TaskExecutor taskExecutor) {

        super(Trackers.getInstance(context, taskExecutor).getNetworkTracker());
    }
}
