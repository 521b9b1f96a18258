package net.zallanor.data.model;

import java.util.List;

/**
 * The screenshots of one day; groups sort newest day first.
 */
public class ScreenshotGroupEntity implements Comparable<ScreenshotGroupEntity> {

    /**
     * The day, as DateFormatUtil.dateFormat gives it.
     */
    private final String date;
    private final List<ScreenshotEntity> screenshots;

    public ScreenshotGroupEntity(String date, List<ScreenshotEntity> screenshots) {
        this.date = date;
        this.screenshots = screenshots;
    }

    public String getDate() {
        return date;
    }

    public List<ScreenshotEntity> getScreenshots() {
        return screenshots;
    }

    @Override
    public int compareTo(ScreenshotGroupEntity other) {
        // Reversed, so the newest day comes first. This holds only for a date format that sorts as
        // text, with the year first and zero padding.
        return other.date.compareTo(date);
    }
}
