package net.zallanor.logic.screenshot.mp;

/**
 * Actions of the screen-capture permission's answer.
 */
public class MpConst {

    /**
     * The first is posted when the user grants; the second when they refuse or cancel.
     */
    public static final String ACTION_PERMISSION_INIT = "net.zallanor.action.MP_PERMISSION_INIT";

    public static final String ACTION_REJECT = "net.zallanor.action.MP_REJECT";
}
