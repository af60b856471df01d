/*
 * Sets the active network's capabilities through Robolectric shadows and asks each network
 * constraint controller whether a work spec of its network type must wait. mustWait hands the
 * controller a one-item list, reads the answer and then empties the list, so tracking stops before
 * the next case changes the network.
 */
package constraints;

import static android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET;
import static android.net.NetworkCapabilities.NET_CAPABILITY_NOT_METERED;
import static android.net.NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING;
import static android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import executor.TaskExecutor;
import model.WorkSpec;
import network.NetworkState;
import work.NetworkType;

/** Each controller's answer on SDK 35, with the network set through the shadows. */
@RunWith(RobolectricTestRunner.class)
public class NetworkConstraintsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same manager is shadowed in every helper, so capabilities set here are what the
     * controllers read.
     */
    private final ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);

    /** The README example. */
    @Test
    public void connectedWorkWaitsUntilTheNetworkIsValidated() {
        setNetwork(NET_CAPABILITY_INTERNET, NET_CAPABILITY_VALIDATED);
        ConnectedConstraint connected = new ConnectedConstraint(context, new TaskExecutor());
        WorkSpec upload = new WorkSpec(NetworkType.CONNECTED);
        // Handing over work of the controller's own type starts tracking; the answer is read
        // before the list is emptied.
        connected.replace(List.of(upload));
        boolean mustWait = connected.isWorkSpecConstrained(upload);
        // Emptying the list before the assertion means a failing assertion cannot leave the
        // callback registered.
        connected.replace(List.of());
        assertFalse(mustWait);
        // API 26+: connected but not validated still waits
        assertTrue(mustWait(connected, NetworkType.CONNECTED, NET_CAPABILITY_INTERNET));
    }

    @Test
    public void meteredWorkNeedsAMeteredNetwork() {
        MeteredConstraint metered = new MeteredConstraint(context, new TaskExecutor());
        // Internet without not-metered is a metered network, which is what METERED work needs.
        assertFalse(mustWait(metered, NetworkType.METERED, NET_CAPABILITY_INTERNET));
        // API 26+: an unmetered network keeps it waiting
        assertTrue(mustWait(metered, NetworkType.METERED, NET_CAPABILITY_INTERNET, NET_CAPABILITY_NOT_METERED));
    }

    @Test
    public void notRoamingWorkWaitsWhileRoaming() {
        NotRoamingConstraint notRoaming = new NotRoamingConstraint(context, new TaskExecutor());
        // With the not-roaming capability present the work runs; without it the network counts as
        // roaming and the work waits.
        assertFalse(mustWait(notRoaming, NetworkType.NOT_ROAMING, NET_CAPABILITY_INTERNET, NET_CAPABILITY_NOT_ROAMING));
        // API 24+: roaming is seen
        assertTrue(mustWait(notRoaming, NetworkType.NOT_ROAMING, NET_CAPABILITY_INTERNET));
    }

    @Test
    public void unmeteredWorkWaitsOnAMeteredNetwork() {
        UnmeteredConstraint unmetered = new UnmeteredConstraint(context, new TaskExecutor());
        // An unmetered network lets the work run, and dropping not-metered makes it wait.
        assertFalse(mustWait(unmetered, NetworkType.UNMETERED, NET_CAPABILITY_INTERNET, NET_CAPABILITY_NOT_METERED));
        assertTrue(mustWait(unmetered, NetworkType.UNMETERED, NET_CAPABILITY_INTERNET));
        // API 30+: TEMPORARILY_UNMETERED work is this controller's too
        assertTrue(mustWait(unmetered, NetworkType.TEMPORARILY_UNMETERED, NET_CAPABILITY_INTERNET));
    }

    @Test
    public void tracksOnlyWhileItHoldsItsOwnWork() {
        shadowOf(cm).setDefaultNetworkActive(false);
        UnmeteredConstraint unmetered = new UnmeteredConstraint(context, new TaskExecutor());
        WorkSpec own = new WorkSpec(NetworkType.UNMETERED);
        WorkSpec other = new WorkSpec(NetworkType.CONNECTED);
        // Work of another type alone starts no tracking, so no callback is registered.
        unmetered.replace(List.of(other));
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        // Adding one spec of the controller's own type registers exactly one callback.
        unmetered.replace(List.of(other, own));
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        assertTrue(unmetered.isWorkSpecConstrained(own));
        // Work of another type is never constrained by this controller, whatever the network.
        assertFalse(unmetered.isWorkSpecConstrained(other));
        // Emptying the list unregisters the callback, and the spec it no longer holds is reported
        // as not constrained.
        unmetered.replace(List.of());
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        assertFalse(unmetered.isWorkSpecConstrained(own));
    }

    /**
     * Sets the network first so the controller reads the new capabilities when tracking starts.
     */
    private boolean mustWait(ConstraintController<NetworkState> controller, NetworkType type, int... capabilities) {
        setNetwork(capabilities);
        WorkSpec work = new WorkSpec(type);
        controller.replace(List.of(work));
        boolean wait = controller.isWorkSpecConstrained(work);
        controller.replace(List.of());
        return wait;
    }

    /**
     * Replaces the active network's capabilities with exactly the given flags.
     */
    private void setNetwork(int... capabilities) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int capability : capabilities) {
            shadowOf(caps).addCapability(capability);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }
}
