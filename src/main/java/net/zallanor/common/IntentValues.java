/*
 * Defines the Intent extra keys for passing a translation code and its page string content.
 */
package net.zallanor.common;

public class IntentValues {

    /**
     * 翻译的code
     */
    public static final String EVALUATE_CODE = "evaluate_code";

    /**
     * 翻译的页面内的string内容
     */
    public static final String EVALUATE_CONTENT = "evaluate_content";
}
