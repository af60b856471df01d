/*
 * Checks that the tracker registers one connectivity callback when its first listener arrives,
 * hands a new listener the current state at once, forwards a state only when it differs from the
 * last one sent, and unregisters once no listener is left. The network is set through
 * Robolectric's ConnectivityManager shadow, and the registered callback is then called by hand to
 * simulate changes.
 */
package app.state;

import static android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET;
import static android.net.NetworkCapabilities.NET_CAPABILITY_NOT_METERED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.constraints.Listener;
import executor.TaskExecutor;
import network.NetworkState;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateTrackerTest {

    @Test
    public void tracksWhileListenedToAndSendsOnlyChanges() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(cm);
        Network network = cm.getActiveNetwork();
        // The active network gets internet and not-metered capabilities before the tracker exists,
        // so the first state delivered is built from them.
        shadow.setNetworkCapabilities(network, caps(NET_CAPABILITY_INTERNET, NET_CAPABILITY_NOT_METERED));
        // changes are sent on the caller's thread, so they are seen at once
        NetworkStateTracker tracker = new NetworkStateTracker(context, new TaskExecutor() {
            @Override
            public Executor getBackgroundExecutor() {
                return Runnable::run;
            }
        });
        List<NetworkState> seen = new ArrayList<>();
        Listener<NetworkState> first = seen::add;
        Listener<NetworkState> second = state -> { };

        tracker.addListener(first);
        // Adding the first listener both registers a single callback and delivers the current
        // state straight away, which is why the list already holds one entry.
        assertEquals(List.of(new NetworkState(true, false, false, false)), seen);
        assertEquals(1, shadow.getNetworkCallbacks().size());

        ConnectivityManager.NetworkCallback callback = shadow.getNetworkCallbacks().iterator().next();
        // The same capabilities again yield a state equal to the last one sent, so nothing reaches
        // the listener and the list stays at one.
        callback.onCapabilitiesChanged(network, caps(NET_CAPABILITY_INTERNET, NET_CAPABILITY_NOT_METERED));
        assertEquals(1, seen.size());
        // Losing the network changes the state, so it is appended; the first flag turns from true
        // to false.
        callback.onLost(network);
        assertEquals(List.of(new NetworkState(true, false, false, false), new NetworkState(false, false, false, false)), seen);

        // The second listener is added before the first is removed, so the listener count never
        // drops to zero and the callback stays registered; only removing the last one unregisters
        // it.
        tracker.addListener(second);
        tracker.removeListener(first);
        assertEquals(1, shadow.getNetworkCallbacks().size());
        tracker.removeListener(second);
        assertTrue(shadow.getNetworkCallbacks().isEmpty());
    }

    /**
     * Builds capabilities that hold exactly the given flags and nothing else.
     */
    private static NetworkCapabilities caps(int... capabilities) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int capability : capabilities) {
            shadowOf(caps).addCapability(capability);
        }
        return caps;
    }
}
