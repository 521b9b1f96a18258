/*
 * Holds SDK-wide settings as static fields: a fixed version and build and platform codes, plus
 * mutable values for the app key, target language, build type, app version and translation file,
 * and the toggles, rates and tags for sampling, overflow checking and screenshots.
 */
package net.zallanor.common;

import androidx.annotation.RestrictTo;

import java.util.Locale;

import net.zallanor.utils.LocaleUtil;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Const {

    /**
     * local dev enable
     */
    public static boolean DEV_LOCAL_API = false;

    public static final String SDK_VERSION = "0.0.10";

    public static final String BUILD_TYPE_DEBUG = "1";

    public static final String BUILD_TYPE_RELEASE = "2";

    public static final String SDK_PLATFORM = "2";

    public static String APP_KEY = "";

    /**
     * Computed once at class load from the default locale's language code via LocaleUtil, so a
     * later locale change is not reflected unless the field is reassigned.
     */
    public static String TARGET_LAN = LocaleUtil.getFormatLanguage(Locale.getDefault().getLanguage());

    public static String BUILD_TYPE = BUILD_TYPE_RELEASE;

    public static String APP_VERSION = "";

    public static String TRANSLATION_FILE = "";

    // ----------------------- sampling section ----------------

    public static boolean TOGGLE_ENABLE_SAMPLING = false;

    public static double SAMPLING_RATE_VALUE = 0;

    public static String SAMPLING_TAGS = "";

    // ----------------------- overflow section ----------------

    public static boolean TOGGLE_ENABLE_OVERFLOW_CHECKING = false;

    public static double CHECKING_OVERFLOW_RATE_VALUE = 0;

    public static String CHECKING_OVERFLOW_TAGS = "";

    // ------------------------ screenshot uploading section -------------------

    public static boolean TOGGLE_TAKE_SCREENSHOT = true;

    public static boolean TOGGLE_AUTO_TAKE_SCREENSHOT = false;

    public static int SCREENSHOT_CACHE_COUNT = 5;
}
