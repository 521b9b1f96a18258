/*
 * Keeps the SDK's state in the static fields of Const, API and UserProfile, and in SpUtil. This
 * covers the init settings, the server's sampling, overflow and screenshot config, a file version
 * per language, and the user's profile. It reads the translation file through FileUtil and parses
 * it into a map from code to text. Lookups by code go to MemoryManager, which holds whatever set
 * was last prepared. Const.TARGET_LAN names both the file and the version key, so saveInitConfigs
 * has to run before the file and version methods reach the right language.
 */
package net.zallanor.logic.repo;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zallanor.base.mvp.IRepository;
import net.zallanor.common.API;
import net.zallanor.common.Const;
import net.zallanor.common.UserProfile;
import net.zallanor.common.zallaNorContext;
import net.zallanor.config.UserConfig;
import net.zallanor.data.model.InitEntity;
import net.zallanor.logic.local.FileUtil;
import net.zallanor.logic.local.MemoryManager;
import net.zallanor.utils.AppInfoUtil;
import net.zallanor.utils.LocaleUtil;
import net.zallanor.utils.SpUtil;
import net.zallanor.utils.TLog;

import org.json.JSONObject;

/**
 * The SDK's settings, the current language's file and its version, and the user.
 */
public class LocalRepository implements IRepository {

    private Context getContext() {
        return zallaNorContext.getInstance().getContext();
    }

    public void saveInitConfigs(String appKey, String language, boolean isInternationalizing, boolean isBuildDebug) {
        Const.APP_KEY = appKey;
        // The formatted value is also the file-name part in FileUtil and the SpUtil key of the
        // file version.
        Const.TARGET_LAN = LocaleUtil.getFormatLanguage(language);
        // The host is chosen here alone, from the flag given to init.
        API.HOST_URL = isInternationalizing ? API.HOST_URL_GLOBAL : API.HOST_URL_CN;
        Const.BUILD_TYPE = isBuildDebug ? Const.BUILD_TYPE_DEBUG : Const.BUILD_TYPE_RELEASE;
        Const.APP_VERSION = AppInfoUtil.getAppVersion(getContext());
    }

    /**
     * The server's config; a cache count under 1 keeps the one there is.
     */
    public void saveInitData(InitEntity initEntity) {
        Const.TOGGLE_ENABLE_SAMPLING = initEntity.isEnableSampling();
        Const.SAMPLING_RATE_VALUE = initEntity.getSamplingRate();
        // Null tags become "", which isTagMatched treats as matching every user.
        Const.SAMPLING_TAGS = valueOrEmpty(initEntity.getSamplingTags());

        Const.TOGGLE_ENABLE_OVERFLOW_CHECKING = initEntity.isEnableOverflowChecking();
        Const.CHECKING_OVERFLOW_RATE_VALUE = initEntity.getCheckingOverflowRate();
        Const.CHECKING_OVERFLOW_TAGS = valueOrEmpty(initEntity.getCheckingOverflowTags());

        Const.TOGGLE_TAKE_SCREENSHOT = initEntity.isEnableScreenshot();
        // For example, a count of 0 or -1 leaves SCREENSHOT_CACHE_COUNT at its earlier value,
        // while 20 replaces it.
        if (initEntity.getScreenshotCacheCount() > 0) {
            Const.SCREENSHOT_CACHE_COUNT = initEntity.getScreenshotCacheCount();
        }
    }

    /**
     * Kept under the language's key, so each language has its own version.
     */
    public String getFileVersion() {
        // Switching TARGET_LAN switches the key, so each language's version is read separately.
        return SpUtil.getInstance().getString(Const.TARGET_LAN);
    }

    public void saveFileVersion(String version) {
        SpUtil.getInstance().putString(Const.TARGET_LAN, version);
    }

    public String getBaseFileContentString() {
        return FileUtil.readFileFromDisk(getContext());
    }

    /**
     * Every code and text of the current language's file; none where it is missing or unreadable.
     */
    public Map<String, String> getAllData() {
        Map<String, String> data = new HashMap<>();
        String content = getBaseFileContentString();
        if (TextUtils.isEmpty(content)) {
            return data;
        }
        try {
            // Content that is not a JSON object throws here, before any code is added, so the map
            // comes back empty.
            JSONObject json = new JSONObject(content);
            for (Iterator<String> codes = json.keys(); codes.hasNext(); ) {
                String code = codes.next();
                // optString gives each value as text, so a number 5 in the file becomes "5".
                data.put(code, json.optString(code));
            }
        } catch (Exception e) {
            TLog.e("getAllData failed: " + e);
        }
        return data;
    }

    public String getStringById(String code) {
        return MemoryManager.getInstance().getString(code);
    }

    /**
     * Whether one of the user's tags is among the given comma-separated tags; no tags match
     * every user.
     */
    public boolean isTagMatched(String tags) {
        if (TextUtils.isEmpty(tags)) {
            return true;
        }
        // The split also drops spaces around commas, so "a , b" gives ["a", "b"].
        List<String> configuredTags = Arrays.asList(tags.split("\\s*,\\s*"));
        // For example, user tags "x, b" against tags "a,b" match on "b". Empty user tags split to
        // [""], which the isEmpty check skips, so they match only where tags is empty.
        for (String userTag : UserProfile.USER_TAG.split("\\s*,\\s*")) {
            if (!userTag.isEmpty() && configuredTags.contains(userTag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets a String field of Const by its name, such as "Const.TARGET_LAN".
     */
    public void updateConst(String name, String value) {
        try {
            // For example, "Const.TARGET_LAN" gives the field TARGET_LAN. A name without a dot has
            // indexOf -1, so it is used whole. Only public fields are found; the null target works
            // because the field is static. An unknown name or a non-String field is logged.
            Const.class.getField(name.substring(name.indexOf('.') + 1)).set(null, value);
        } catch (Exception e) {
            TLog.e("updateConst failed for " + name + ": " + e);
        }
    }

    public void updateUserInfo(UserConfig config) {
        // Nulls become "", so readers such as isTagMatched never meet a null field.
        UserProfile.USER_ID = valueOrEmpty(config.getUserId());
        UserProfile.USER_NAME = valueOrEmpty(config.getUserName());
        UserProfile.SERVER_ID = valueOrEmpty(config.getServerId());
        UserProfile.USER_TAG = valueOrEmpty(config.getUserTags());
        try {
            Map<String, String> customData = config.getCustomData();
            // For example, {"k":"v"} is stored as {"elva-custom-metadata":{"k":"v"}}, and null as
            // {"elva-custom-metadata":{}}. If this throws, CUSTOM_DATA keeps its earlier value.
            UserProfile.CUSTOM_DATA = new JSONObject().put("elva-custom-metadata",
                    customData == null ? new JSONObject() : new JSONObject(customData)).toString();
        } catch (Exception e) {
            TLog.e("updateUserInfo failed for the custom data: " + e);
        }
    }

    private static String valueOrEmpty(String value) {
        return value == null ? "" : value;
    }
}
