package net.zallanor.base.util.bus;

/**
 * The thread a subscriber method is called on.
 */
public enum ThreadMode {
    /**
     * The main thread: at once when posted there, else posted to it.
     */
    MAIN
}
