package work;

/**
 * The network a work item needs.
 */
public enum NetworkType {
    CONNECTED,
    METERED,
    NOT_ROAMING,
    UNMETERED,
    /** Unmetered, or unmetered for now (API 30+). */
    TEMPORARILY_UNMETERED
}
