package net.zallanor.data.model;

/**
 * The server's answer to init: the current translation file and the SDK's config.
 */
public class InitEntity {

    /**
     * Gson fills these by field name, so each name must match its JSON key.
     */
    private String currentVersion;
    /**
     * True when filePath holds patches to the version the SDK sent, false for a whole file.
     */
    private boolean isIncrement;
    private String filePath;

    /**
     * The sampling rate is out of 10000 runs: 250 gives 2.5%.
     */
    private boolean enableSampling;
    /**
     * Out of 10000 runs.
     */
    private double samplingRate;
    private String samplingTags;

    private boolean enableOverflowChecking;
    private double checkingOverflowRate;
    private String checkingOverflowTags;

    private boolean enableScreenshot;
    /**
     * Read as a count of screenshots.
     */
    private int screenshotCacheCount;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public boolean isIncrement() {
        return isIncrement;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isEnableSampling() {
        return enableSampling;
    }

    public double getSamplingRate() {
        return samplingRate;
    }

    public String getSamplingTags() {
        return samplingTags;
    }

    public boolean isEnableOverflowChecking() {
        return enableOverflowChecking;
    }

    public double getCheckingOverflowRate() {
        return checkingOverflowRate;
    }

    public String getCheckingOverflowTags() {
        return checkingOverflowTags;
    }

    public boolean isEnableScreenshot() {
        return enableScreenshot;
    }

    public int getScreenshotCacheCount() {
        return screenshotCacheCount;
    }
}
