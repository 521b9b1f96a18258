package net.zallanor.utils;

import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtil {

    /**
     * The form the SDK keys its files and versions by: "zh_cn" and "ZH-CN" both give "zh-CN".
     */
    public static String getFormatLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        // Only the first two parts count: "zh-hans-cn" gives "zh-HANS", and "en" alone gives "en".
        String[] parts = language.trim().split("[-_]");
        String formatted = parts[0].toLowerCase(Locale.ROOT);
        return parts.length > 1 ? formatted + "-" + parts[1].toUpperCase(Locale.ROOT) : formatted;
    }
}
