/*
 * Holds network endpoint settings: a scheme, two hosts with HOST_URL defaulting to the CN one, and
 * path fragments for init, upload, page mapping, feedback, string lookup and result-upload calls.
 */
package net.zallanor.common;

/**
 * Every field is non-final. HOST_URL copies HOST_URL_CN once, when the class initializes, so
 * reassigning HOST_URL_CN later leaves HOST_URL unchanged.
 */
public class API {

    public static String REQUEST_SCHEME = "https://";

    /** cn host */
    public static String HOST_URL_CN = "api.service-cn.example";

    /** global host */
    public static String HOST_URL_GLOBAL = "api.service-global.example";

    /** api host, default cn env */
    public static String HOST_URL = HOST_URL_CN;

    /** sdk init config */
    public static String INIT_URL = "/publish-api/publish/sdk/init";

    /**
     * sdk screenshot upload
     */
    public static String UPLOAD_URL = "/upload-api/upload/uploadImg";

    /**
     * bind page and codes
     */
    public static String PAGE_CODE_MAPPING_URL = "/publish-api/sc/rl/addScStringRl";

    public static String EVALUATE_STRING_URL = "/publish-api/feedback/add";

    public static String EVALUATE_ALL_STRINGS_URL = "/publish-api/feedback/language/add";

    public static String FIND_STRING_BY_CODE_URL = "/publish-api/string/findByCode";

    public static String UPLOADING_SAMPLING_RESULT_URL = "/publish-api/string/exposure/expUpload";

    public static String UPLOADING_OVERFLOW_RESULT_URL = "/publish-api/bk/add";
}
