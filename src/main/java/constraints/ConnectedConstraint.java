/*
 * Decides whether work that needs a connected network must wait, by judging each NetworkState from
 * the shared network tracker that the constructor passes up to ConstraintController.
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
 * Tracks the Network Connectivity.
 */
public class ConnectedConstraint extends ConstraintController<NetworkState> {

    @Override
    boolean isConstrained(final NetworkState value) {
        // From API 26 a network must be validated as well as connected, so a connected but
        // unvalidated network still counts as constrained.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !(value.isConnected() && value.isValidated());
        } else {
            return !value.isConnected();
        }
    }

    @Override
    boolean hasConstraint(final WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    /**
     * @param context Application context
     */
    public ConnectedConstraint(final Context context, final TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkTracker());
    }
}
