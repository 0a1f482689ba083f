package msmt.model;

/**
 * The EventBus topics the map view listens on.
 */
public enum MapTopic {
    CLEAR_ALL_LIMIT,
    SHOW_LIMIT,
    CLEAR_ALL_TRACK,
    LOAD_TRACK,
    LOAD_OVERLAY
}
