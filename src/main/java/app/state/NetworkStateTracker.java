/*
 * Reports the default network as a NetworkState of four flags: internet, validated, metered and
 * not roaming. The starting state comes from the active network's capabilities. After that, the
 * callback sets a new state on each capability change and a disconnected one when the network is
 * lost. onFirstListenerAdded and onLastListenerRemoved register and unregister that single
 * callback, so the two must come in pairs.
 */
package app.state;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import executor.TaskExecutor;

import network.NetworkState;

import work.Logger;

/**
 * Tracks the default network: its initial state from {@link ConnectivityManager}, its changes from
 * a default network callback registered while there are listeners (API 24+).
 */
public class NetworkStateTracker extends ConstraintTracker<NetworkState> {

    private static final String TAG = Logger.tagWithPrefix("NetworkStateTracker");

    private final ConnectivityManager connectivityManager;

    /**
     * One callback object is reused, so unregistering removes the same one that was registered.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            Logger.get().debug(TAG, "Network capabilities changed: " + capabilities);
            setState(toState(capabilities));
        }

        @Override
        public void onLost(Network network) {
            Logger.get().debug(TAG, "Network connection lost");
            setState(toState(null));
        }
    };

    NetworkStateTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
        // Uses the context field of the base class.
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @return A new network tracker (the constructor is package-private, like its base's)
     */
    public static ConstraintTracker<NetworkState> create(Context context, TaskExecutor taskExecutor) {
        return new NetworkStateTracker(context, taskExecutor);
    }

    @Override
    public NetworkState getInitialState() {
        // Null when there is no default network, which maps to the disconnected state.
        final Network network = connectivityManager.getActiveNetwork();
        return toState(network == null ? null : connectivityManager.getNetworkCapabilities(network));
    }

    @Override
    public void onFirstListenerAdded() {
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    public void onLastListenerRemoved() {
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    /** No capabilities (no network) gives a disconnected state. */
    private static NetworkState toState(NetworkCapabilities capabilities) {
        if (capabilities == null) {
            return new NetworkState(false, false, false, false);
        }
        // Metered is the inverse of NOT_METERED: a network with internet and validation but
        // neither NOT_METERED nor NOT_ROAMING gives (true, true, true, false).
        return new NetworkState(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED),
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING));
    }
}
