package net.zallanor.base.util.luban;

import java.io.IOException;
import java.io.InputStream;

/**
 * Raw stream data needs to be compressed able to provide
 */

public interface InputStreamProvider {
    /**
     * The original flow
     */
    InputStream open() throws IOException;

    /**
     * Force close the original stream
     */
    void close();

    /**
     * Original path
     */
    String getPath();
}
