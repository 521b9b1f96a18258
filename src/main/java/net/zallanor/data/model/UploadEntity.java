package net.zallanor.data.model;

/**
 * The server's answer to an upload: where the file is kept, and its size.
 */
public class UploadEntity {

    /**
     * The fields have no setters, so they are only ever read here.
     */
    private String fileUrl;
    private long fileSize;

    public String getFileUrl() {
        return fileUrl;
    }

    public long getFileSize() {
        return fileSize;
    }
}
