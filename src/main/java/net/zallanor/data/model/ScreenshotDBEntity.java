/*
 * Read-only record of one stored screenshot, holding its file name, page id, capture time and
 * related codes, all set once in the constructor.
 */
package net.zallanor.data.model;

/**
 * 截图数据表的实体
 */
public class ScreenshotDBEntity {

    /**
     * 文件名
     */
    private String fileName;
    /**
     * 页面ID
     */
    private String pageId;
    /**
     * 截图日期
     */
    private long createTime;
    /**
     * 该页面内相关的全部code
     */
    private String relatedCodes;

    /**
     * Nothing is validated. relatedCodes is kept as one string, and createTime is a long timestamp
     * whose unit is set by the caller.
     */
    public ScreenshotDBEntity(String fileName, String pageId, long createTime, String relatedCodes) {
        this.fileName = fileName;
        this.pageId = pageId;
        this.createTime = createTime;
        this.relatedCodes = relatedCodes;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPageId() {
        return pageId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getRelatedCodes() {
        return relatedCodes;
    }
}
