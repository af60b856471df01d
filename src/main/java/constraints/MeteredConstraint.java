/*
 * Decides whether work that asks for a metered network must wait, reading NetworkState from the
 * same network tracker the other network controllers use.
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
 * Tracks Network as metered.
 *
 */
public class MeteredConstraint extends ConstraintController<NetworkState> {

    private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    @Override
    boolean isConstrained(final NetworkState value) {
        // Before API 26 the metered flag is not checked, so any connected network satisfies the
        // requirement, and each call logs a debug note.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.get().debug(TAG,
                    "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !value.isConnected();
        } else {
            // From API 26 the network must be both connected and metered; a connected unmetered
            // network gives !(true && false), which is constrained.
            return !(value.isConnected() && value.isMetered());
        }
    }

    @Override
    boolean hasConstraint(final WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    /**
     * @param context Application context
     */
    public MeteredConstraint(final Context context, final TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkTracker());
    }
}
