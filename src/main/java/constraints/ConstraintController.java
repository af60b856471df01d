package constraints;

import app.constraints.Listener;
import app.state.ConstraintTracker;

import model.WorkSpec;

/**
 * Decides whether work with one kind of constraint must wait, from the state its tracker shares.
 */
public abstract class ConstraintController<T> implements Listener<T> {

    private final ConstraintTracker<T> tracker;

    private volatile T currentValue;

    ConstraintController(final ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    /**
     * @return True if the state does not meet this constraint
     */
    abstract boolean isConstrained(T value);

    /**
     * @return True if the work has this kind of constraint
     */
    abstract boolean hasConstraint(WorkSpec workSpec);

    /**
     * Tracks the state while any of the given work has this constraint; work without it (or no
     * work) stops tracking.
     */
    public void replace(final Iterable<WorkSpec> workSpecs) {
        for (WorkSpec workSpec : workSpecs) {
            if (hasConstraint(workSpec)) {
                tracker.addListener(this);
                return;
            }
        }
        tracker.removeListener(this);
        currentValue = null;
    }

    /**
     * @return True if the work must wait now; false for work without this constraint, or while
     * nothing is tracked
     */
    public boolean isWorkSpecConstrained(final WorkSpec workSpec) {
        final T value = currentValue;
        return value != null && hasConstraint(workSpec) && isConstrained(value);
    }

    @Override
    public void onStateChanged(final T newValue) {
        currentValue = newValue;
    }
}
