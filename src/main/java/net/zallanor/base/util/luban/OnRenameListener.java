package net.zallanor.base.util.luban;

/**
 * Output picture filename processing port
 */

public interface OnRenameListener {
    /**
     * Rename output file
     *
     * @param filePath original graph path
     * @return The output figure address
     */
    String rename(String filePath);
}
