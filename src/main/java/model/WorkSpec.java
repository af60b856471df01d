package model;

import work.NetworkType;

/**
 * A work item; only its network requirement is kept.
 */
public class WorkSpec {

    public final Constraints constraints;

    /**
     * @param requiredNetworkType The network the work needs, or null for none
     */
    public WorkSpec(final NetworkType requiredNetworkType) {
        constraints = new Constraints(requiredNetworkType);
    }

    public static class Constraints {

        private final NetworkType requiredNetworkType;

        Constraints(final NetworkType requiredNetworkType) {
            this.requiredNetworkType = requiredNetworkType;
        }

        public NetworkType getRequiredNetworkType() {
            return requiredNetworkType;
        }
    }
}
