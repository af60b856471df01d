package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the caller's thread, one at a time in order.
 */
public class TaskExecutor {

    private final Executor backgroundExecutor = Executors.newSingleThreadExecutor();

    public Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }
}
