package net.zallanor.base.util.luban;

/**
 * Each compressed filter rule to determine whether the original graph is to proceed to compress
 */

public interface CompressionPredicate {
    /**
     * To determine whether the original graph is to proceed to compress
     *
     * @param path The original graph's path
     * @return Is the determination condition compressed picture, to true when compressed, set to false without compression
     */
    boolean apply(String path);
}
