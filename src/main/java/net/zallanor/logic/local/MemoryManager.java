package net.zallanor.logic.local;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The strings of the current language, held in memory for lookup.
 */
public class MemoryManager {

    /**
     * Lookups may run on other threads. ConcurrentHashMap refuses null keys and values, so
     * prepareDataSet must get neither.
     */
    private final Map<String, String> mDataSet = new ConcurrentHashMap<>();

    private MemoryManager() {
    }

    public static MemoryManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    public void prepareDataSet(Map<String, String> data) {
        // Between clear and putAll, a lookup can see an empty or partly filled set.
        mDataSet.clear();
        mDataSet.putAll(data);
    }

    public void clear() {
        mDataSet.clear();
    }

    /**
     * Null for a code the set does not hold.
     */
    public String getString(String code) {
        return code == null ? null : mDataSet.get(code);
    }

    private static class LazyHolder {
        static final MemoryManager INSTANCE = new MemoryManager();
    }
}
