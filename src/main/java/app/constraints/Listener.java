package app.constraints;

/**
 * Receives the state a tracker shares.
 */
public interface Listener<T> {

    void onStateChanged(T newValue);
}
