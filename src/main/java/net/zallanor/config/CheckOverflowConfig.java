/*
 * Immutable value object describing one string's layout check: page and string identifiers, the
 * rendered text, and its designed versus measured width and height. Instances come only from the
 * nested Builder, either by chaining setters and calling build() or by passing all seven values to
 * build(...) directly. The getters then read those values back.
 */
package net.zallanor.config;

public class CheckOverflowConfig {

    private String pageId;
    private String stringId;
    private String stringRealContent;
    private float designWidth;
    private float designHeight;
    private float measuredWidth;
    private float measuredHeight;

    /**
     * Private, so the Builder is the only way to create an instance. Nothing is validated, so null
     * strings and zero sizes pass straight through.
     */
    private CheckOverflowConfig(String pageId, String stringId, String stringRealContent, float designWidth, float designHeight, float measuredWidth, float measuredHeight) {
        this.pageId = pageId;
        this.stringId = stringId;
        this.stringRealContent = stringRealContent;
        this.designWidth = designWidth;
        this.designHeight = designHeight;
        this.measuredWidth = measuredWidth;
        this.measuredHeight = measuredHeight;
    }

    /**
     * Accumulates values in its own fields; a setter that is never called leaves null for a string
     * and 0 for a float. Each setter returns this for chaining, and one builder can call build()
     * repeatedly, each call creating a new instance from the current values.
     */
    public static class Builder {
        private String pageId;
        private String stringId;
        private String stringRealContent;
        private float designWidth;
        private float designHeight;
        private float measuredWidth;
        private float measuredHeight;

        public Builder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder setStringId(String stringId) {
            this.stringId = stringId;
            return this;
        }

        public Builder setStringRealContent(String stringRealContent) {
            this.stringRealContent = stringRealContent;
            return this;
        }

        public Builder setDesignWidth(float designWidth) {
            this.designWidth = designWidth;
            return this;
        }

        public Builder setDesignHeight(float designHeight) {
            this.designHeight = designHeight;
            return this;
        }

        public Builder setMeasuredWidth(float measuredWidth) {
            this.measuredWidth = measuredWidth;
            return this;
        }

        public Builder setMeasuredHeight(float measuredHeight) {
            this.measuredHeight = measuredHeight;
            return this;
        }

        public CheckOverflowConfig build() {
            return new CheckOverflowConfig(pageId,
                    stringId,
                    stringRealContent,
                    designWidth, designHeight, measuredWidth, measuredHeight);
        }

        /**
         * Ignores every value already set on the builder and uses only its arguments, so setters
         * called before this overload have no effect on the result.
         */
        public CheckOverflowConfig build(String pageId, String stringId, String stringRealContent, float designWidth, float designHeight, float measuredWidth, float measuredHeight){
            return new CheckOverflowConfig(pageId,
                    stringId,
                    stringRealContent,
                    designWidth, designHeight, measuredWidth, measuredHeight);
        }
    }

    public String getPageId() {
        return pageId;
    }

    public String getStringId() {
        return stringId;
    }

    public String getStringRealContent() {
        return stringRealContent;
    }

    public float getDesignWidth() {
        return designWidth;
    }

    public float getDesignHeight() {
        return designHeight;
    }

    public float getMeasuredWidth() {
        return measuredWidth;
    }

    public float getMeasuredHeight() {
        return measuredHeight;
    }

    /**
     * Implemented in native code, so the native library must be loaded before this is called or
     * the call throws UnsatisfiedLinkError. It takes the measured width but not the measured
     * height or the text content.
     */
    public native void get111(String pageId, String stringId, float designWidth, float designHeight, float mesuredWidth);
}
