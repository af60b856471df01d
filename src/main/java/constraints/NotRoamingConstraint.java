/*
 * Decides whether work that asks for a non-roaming network must wait, judging NetworkState values
 * from the shared network tracker.
 */
package constraints;

import model.WorkSpec;

import android.content.Context;
import android.os.Build;

import trackers.Trackers;

import executor.TaskExecutor;

import work.Logger;
import work.NetworkType;

import network.NetworkState;

/**
 * Tracks Network as not roaming.
 *
 */
public class NotRoamingConstraint extends ConstraintController<NetworkState> {

    private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    @Override
    boolean isConstrained(final NetworkState value) {
        // Before API 24 roaming is not checked: any connected network passes, and each call logs
        // that only the connected state was used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.get().debug(TAG,
                    "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !value.isConnected();
        } else {
            // From API 24 both flags are needed; a connected but roaming network gives !(true &&
            // false), so it stays constrained.
            return !(value.isConnected() && value.isNotRoaming());
        }
    }

    @Override
    boolean hasConstraint(final WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    /**
     * @param context Application context
     */
    public NotRoamingConstraint(final Context context, final TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkTracker());
    }
}
