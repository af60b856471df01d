package app.state;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.constraints.Listener;
import work.Logger;
import executor.TaskExecutor;

/**
 * Shares one tracked state among listeners, and tracks only while at least one listener is
 * registered.
 */
public abstract class ConstraintTracker<T> {
    
    private static final String TAG = Logger.tagWithPrefix("ConstraintTracker");
    
    protected final Context context;
    
    protected final TaskExecutor taskExecutor;
    
    private final Object lock = new Object();
    
    private final Set<Listener<T>> listeners = new LinkedHashSet<>();
    
    T state;
    
    /**
     * @param context      A {@link Context}; its application context is kept
     * @param taskExecutor The {@link TaskExecutor}
     */
    ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        // Only the application context is held, so the tracker never keeps a shorter-lived context
        // alive.
        this.context = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }
    
    /**
     * Add a new {@link Listener} to the list of Listeners. This call will synchronously perform
     * a callback to {@link Listener#onStateChanged(Object)}.
     *
     * @param listener The {@link Listener} to add
     */
    public void addListener(Listener<T> listener) {
        synchronized (lock) {
            // A listener that is already registered is ignored and gets no extra callback.
            if (listeners.add(listener)) {
                // The first listener reads the initial state and starts tracking before the
                // callback below, so it never receives an unset state.
                if (listeners.size() == 1) {
                    state = getInitialState();
                    Logger.get().debug(TAG,
                            String.format("%s: initial state = %s", getClass().getSimpleName(), state));
                    onFirstListenerAdded();
                }
                // Runs under the lock on the caller's thread, unlike setState, which dispatches on
                // the background executor.
                listener.onStateChanged(state);
            }
        }
    }
    
    /**
     * Remove a {@link Listener} from the list of listeners.  No callback will be dispatched to
     * this listener until it is added again.
     *
     * @param listener The {@link Listener} to remove
     */
    public void removeListener(Listener<T> listener) {
        synchronized (lock) {
            // Tracking stops only when the last registered listener goes; removing an unknown
            // listener does nothing.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                onLastListenerRemoved();
            }
        }
    }
    
    /**
     * @return The initial state to be delivered to all {@link Listener}s
     */
    public abstract T getInitialState();
    
    /**
     * Called when the first listener has been added; starts tracking the state.
     */
    public abstract void onFirstListenerAdded();
    
    /**
     * Called when the last listener has been removed; stops tracking the state.
     */
    public abstract void onLastListenerRemoved();
    
    /**
     * Sets the current state and dispatches it to all {@link Listener}s.
     *
     * @param newState The new state
     */
    public void setState(final T newState) {
        synchronized (lock) {
            // Ensure we only notify listeners when the state has changed.
            if (state == newState || (state != null && state.equals(newState))) {
                return;
            }
            
            state = newState;
            // The snapshot is taken under the lock, so listeners added or removed later do not
            // affect this dispatch.
            final List<Listener<T>> listenersCopy = new ArrayList<>(listeners);
            taskExecutor.getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    for (Listener<T> listener : listenersCopy) {
                        // Reads the field when the task runs, so another setState that lands first
                        // delivers its newer value here.
                        listener.onStateChanged(state);
                    }
                }
            });
        }
    }
}
