/*
 * Checks, through the mocked server, what the SDK records when strings are fetched and how it
 * reacts to language, user and overflow calls. Most tests first load a one-string release file
 * with a chosen config through initWith. They then fetch or check strings and read the rows the
 * SDK's database keeps or the requests it sent. Sampling and overflow cases are each built from a
 * switch, a rate and a tag list.
 */
package net.zallanor;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import net.zallanor.common.API;
import net.zallanor.common.UserProfile;
import net.zallanor.config.CheckOverflowConfig;
import net.zallanor.config.UserConfig;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.init.zallaNor;
import net.zallanor.init.zallaNorCore;
import net.zallanor.logic.presenter.InitPresenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Strings and what fetching them counts, language, user and overflow.
 */
public class StringsTest extends SdkTestBase {

    private static final String V1 = "{\"hello\":\"Hello\"}";

    @Test
    public void samplingCountsOnlyWithItsSwitchTheDrawInItsRateAndTheUsersTags() throws Exception {
        // Rate 10000 is expected to count both fetches in one row, and rate -1 none. With tags
        // set, the user needs one tag in common, and "vip, beta" still matches the user tag beta
        // despite the space.
        assertSampled(sampling(true, 10000, ""), "", 2);
        assertSampled(sampling(false, 10000, ""), "", 0);
        assertSampled(sampling(true, -1, ""), "", 0);
        assertSampled(sampling(true, 10000, "vip, beta"), "free", 0);
        assertSampled(sampling(true, 10000, "vip, beta"), "free,beta", 2);
    }

    private static JSONObject sampling(boolean enable, double rate, String tags) throws Exception {
        return new JSONObject().put("enableSampling", enable).put("samplingRate", rate).put("samplingTags", tags);
    }

    private void assertSampled(JSONObject config, String userTags, int count) throws Exception {
        // Cleared on each call because the five cases of one test share the database that @Before
        // emptied only once.
        zallaNorDBHelper.getInstance().clearSamplingResultDatabase();
        zallaNor.updateUserInfo(new UserConfig.Builder().setUserTags(userTags).build());
        initWith(V1, config);
        zallaNor.getPageString("home", "hello");
        zallaNor.getPageString("home", "hello");

        JSONArray counts = zallaNorDBHelper.getInstance().getStatisticResult();
        assertEquals(count == 0 ? 0 : 1, counts.length());
        if (count > 0) {
            assertEquals(count, counts.getJSONObject(0).getInt("count"));
            // Sampling rows carry dataTag 1, while the evaluate rows below carry 2.
            assertEquals(1, counts.getJSONObject(0).getInt("dataTag"));
            assertEquals(userTags, counts.getJSONObject(0).getString("tags"));
        }
    }

    @Test
    public void theEvaluateFunctionCountsEachStringFetched() throws Exception {
        initWith(V1, new JSONObject());
        zallaNor.getPageString("home", "hello");
        assertEquals(0, zallaNorDBHelper.getInstance().getStatisticResult().length());

        zallaNor.enableEvaluateFunction(true);
        zallaNor.getPageString("home", "hello");
        JSONObject count = zallaNorDBHelper.getInstance().getStatisticResult().getJSONObject(0);
        assertEquals(2, count.getInt("dataTag"));
        assertEquals("Hello", count.getString("value"));
    }

    @Test
    public void placeholdersTakeTheArgumentTheirDigitNames() throws Exception {
        initWith("{\"of\":\"{1} of {0}\"}", new JSONObject());
        InitPresenter presenter = new InitPresenter(app, "key", "en", false, false);
        // Traced: {1} becomes b and {0} becomes a{1}. The {1} brought in by an argument is left as
        // it is, so the arguments are put in with one pass over the template.
        assertEquals("b of a{1}", presenter.getStringById("home", "of", new String[] {"a{1}", "b"}));
    }

    @Test
    public void updateLanguageDropsTheOldStringsAndServesTheNewLanguage() throws Exception {
        initWith(V1, new JSONObject());
        reply(API.INIT_URL, initReply("1", false, "/files/zh-CN/1.json"));
        replyFile("/files/zh-CN/1.json", "{\"hello\":\"你好\"}");

        zallaNor.updateLanguage("zh_cn");
        // Right after updateLanguage the English strings are gone, so the fallback comes back
        // until the new file loads.
        assertEquals("default", zallaNor.getPageString("home", "hello", "default"));
        waitFor(() -> "你好".equals(zallaNorCore.getInstance().getStringInternal("hello")));
        // The language given as zh_cn is expected in the header as zh-CN. No file version is sent,
        // since none is held for the new language.
        assertEquals("zh-CN", request(API.INIT_URL).getHeader("language"));
        assertEquals("", body(API.INIT_URL).getString("fileVersion"));
    }

    @Test
    public void updateUserInfoFillsTheUserProfile() throws Exception {
        initWith(V1, new JSONObject());
        zallaNor.updateUserInfo(new UserConfig.Builder().setUserId("u1").setUserName("Ann").setServerId("s1")
                .setUserTags("vip").setCustomData(Collections.singletonMap("level", "7")).build());
        waitFor(() -> "u1".equals(UserProfile.USER_ID));

        assertEquals("Ann", UserProfile.USER_NAME);
        assertEquals("s1", UserProfile.SERVER_ID);
        assertEquals("vip", UserProfile.USER_TAG);
        // Custom data is expected as a JSON string, with the map under one fixed key.
        assertEquals("{\"elva-custom-metadata\":{\"level\":\"7\"}}", UserProfile.CUSTOM_DATA);
        init("en", false);
        assertEquals("u1", request(API.INIT_URL).getHeader("userId"));
    }

    @Test
    public void anOverflowIsCountedAndUploadedAtTheNextInit() throws Exception {
        initWith(V1, overflow(true, 10000, ""));
        // Two checks whose measured width of 30 exceeds the design width of 10, then one where all
        // four sizes are 20, are expected to make a single row with a count of 2, tagged with the
        // file's version 1.
        zallaNor.checkStringOverflow(overflowing());
        zallaNor.checkStringOverflow(overflowing());
        zallaNor.checkStringOverflow(new CheckOverflowConfig.Builder().build("home", "hello", "Hello", 20, 20, 20, 20));

        JSONArray results = zallaNorDBHelper.getInstance().getOverflowResults();
        assertEquals(1, results.length());
        assertEquals(2, results.getJSONObject(0).getInt("overflowCount"));
        assertEquals("1", results.getJSONObject(0).getString("publishVersion"));

        // A reply with no data lets the upload succeed. The init afterwards sends the stored rows,
        // and the table is then expected to be emptied.
        reply(API.UPLOADING_OVERFLOW_RESULT_URL, null);
        init("en", false);
        assertEquals("hello", body(API.UPLOADING_OVERFLOW_RESULT_URL).getJSONArray("stringList").getJSONObject(0).getString("stringId"));
        waitFor(() -> zallaNorDBHelper.getInstance().getOverflowResults().length() == 0);
    }

    @Test
    public void overflowIsCheckedOnlyInAReleaseBuildWithItsSwitchTheDrawAndTheUsersTags() throws Exception {
        reply(API.INIT_URL, overflow(true, 10000, "").put("currentVersion", "1").put("filePath", "/files/en/1.json"));
        replyFile("/files/en/1.json", V1);
        // A debug build records no overflow, even with the check on at rate 10000.
        init("en", true);
        zallaNor.checkStringOverflow(overflowing());
        assertEquals(0, zallaNorDBHelper.getInstance().getOverflowResults().length());

        // Each release config must record nothing: switch off, rate -1, and a tag vip the user
        // lacks, since @Before set the user tag to empty.
        for (JSONObject config : new JSONObject[] {overflow(false, 10000, ""), overflow(true, -1, ""), overflow(true, 10000, "vip")}) {
            initWith(V1, config);
            zallaNor.checkStringOverflow(overflowing());
            assertEquals(0, zallaNorDBHelper.getInstance().getOverflowResults().length());
        }
    }

    private static JSONObject overflow(boolean enable, double rate, String tags) throws Exception {
        return new JSONObject().put("enableOverflowChecking", enable).put("checkingOverflowRate", rate).put("checkingOverflowTags", tags);
    }

    private static CheckOverflowConfig overflowing() {
        return new CheckOverflowConfig.Builder().setPageId("home").setStringId("hello").setStringRealContent("Hello")
                .setDesignWidth(10).setDesignHeight(20).setMeasuredWidth(30).setMeasuredHeight(20).build();
    }
}
