/*
 * Runs init against a mock web server and checks both sides of it. On the sending side, it checks
 * the version and language init sends. On the keeping side, it checks the held strings file on
 * disk, the strings served from it and the counts in the database. The cases cover full downloads,
 * patches made by DiffMatchPatchUtils.getDiff, failures that must leave the held file and version
 * alone, count upload and the log switch.
 */
package net.zallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.zallanor.base.net.callback.BaseCallback;
import net.zallanor.base.net.callback.DownloadCallback;
import net.zallanor.common.API;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.init.zallaNor;
import net.zallanor.init.zallaNorCore;
import net.zallanor.logic.local.FileUtil;
import net.zallanor.utils.DiffMatchPatchUtils;
import net.zallanor.utils.diff_match_patch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;

public class InitTest extends SdkTestBase {

    private static final String V1 = "{\"hello\":\"Hello\",\"bye\":\"Bye\"}";

    @Test
    public void initDownloadsTheWholeFileAndServesItsStrings() throws Exception {
        reply(API.INIT_URL, initReply("1", false, "/files/en/1.json"));
        replyFile("/files/en/1.json", V1);

        // The value init returns is the message passed to the listener, and success records
        // whether that was a success.
        assertEquals("zallaNor init success.", init("en", false));
        assertTrue(success);
        // Strings are served only after the download, so the first lookup is retried until it
        // gives Hello.
        waitFor(() -> "Hello".equals(zallaNor.getPageString("home", "hello")));
        assertEquals("Bye", zallaNor.getString("bye"));
        // A code absent from the file falls back to the default that is given.
        assertEquals("fallback", zallaNor.getPageString("home", "missing", "fallback"));
        // A first init holds no file, so it sends an empty fileVersion.
        assertEquals("", body(API.INIT_URL).getString("fileVersion"));
        assertEquals("en", request(API.INIT_URL).getHeader("language"));
    }

    /**
     * The patches getDiff makes between two files, applied by init.
     */
    @Test
    public void patchesFromGetDiffTurnTheHeldFileIntoTheCurrentOne() throws Exception {
        File oldFile = writeFile("old.json", "{\"hello\":\"Hello\",\n\"bye\":\"Bye\"}\n");
        File newFile = writeFile("new.json", "{\"hello\":\"Hello there\",\n\"bye\":\"Bye\",\n\"new\":\"New\"}\n");
        // The held file starts as the old one, at version 1, as the fileVersion check below shows.
        initWith(DiffMatchPatchUtils.readFile(oldFile.getPath()), new JSONObject().put("isIncrement", false));

        // The true here, against isIncrement false above, offers version 2 as a patch rather than
        // as a whole file.
        reply(API.INIT_URL, initReply("2", true, "/patches/en/1-2.json"));
        // The patch list is served as the Gson JSON of getDiff's result for old to new.
        replyFile("/patches/en/1-2.json", new Gson().toJson(DiffMatchPatchUtils.getDiff(oldFile.getPath(), newFile.getPath())));
        init("en", false);

        // This init still sent version 1, the version held before the patch.
        assertEquals("1", body(API.INIT_URL).getString("fileVersion"));
        // After patching, the file on disk equals the new file as readFile reads both.
        assertEquals(DiffMatchPatchUtils.readFile(newFile.getPath()), FileUtil.readFileFromDisk(app));
        waitFor(() -> "New".equals(zallaNorCore.getInstance().getStringInternal("new")));
        // The next init sends 2, so the held version moved with the patch that applied.
        init("en", false);
        assertEquals("2", body(API.INIT_URL).getString("fileVersion"));
    }

    @Test
    public void aPatchThatFailsKeepsTheHeldFileAndVersion() throws Exception {
        initWith(V1, new JSONObject());
        // Patches from twenty x's to twenty y's find nothing to match in the held JSON, so
        // applying them fails.
        String patches = new Gson().toJson(new diff_match_patch().patch_make("xxxxxxxxxxxxxxxxxxxx", "yyyyyyyyyyyyyyyyyyyy"));
        reply(API.INIT_URL, initReply("2", true, "/patches/en/1-2.json"));
        replyFile("/patches/en/1-2.json", patches);

        init("en", false);
        // A failed patch still ends in init success, but the held file stays V1 and the next init
        // still sends version 1.
        assertTrue(success);
        assertEquals(V1, FileUtil.readFileFromDisk(app));
        init("en", false);
        assertEquals("1", body(API.INIT_URL).getString("fileVersion"));
    }

    @Test
    public void theVersionHeldDownloadsNothing() throws Exception {
        initWith(V1, new JSONObject());
        init("en", false);

        assertTrue(success);
        assertEquals("1", body(API.INIT_URL).getString("fileVersion"));
        // initWith fetched version 1 once; offered the same version again, init does not fetch the
        // file a second time.
        assertEquals(1, requests.stream().filter(r -> r.getPath().equals("/files/en/1.json")).count());
    }

    @Test
    public void aServerErrorReachesTheListenerAsFailure() throws Exception {
        // An HTTP 200 carrying an error code in its body: the msg reaches the listener as the
        // failure message.
        replies.put(API.INIT_URL, new MockResponse()
                .setBody("{\"code\":403,\"msg\":\"Unknown app key\"}"));
        assertEquals("Unknown app key", init("en", false));
        assertFalse(success);

        // A new version whose file cannot be had: not served, or no path given.
        reply(API.INIT_URL, initReply("1", false, "/files/en/1.json"));
        init("en", false);
        assertFalse(success);
        reply(API.INIT_URL, initReply("1", false, ""));
        init("en", false);
        assertFalse(success);

        // With the server down, the request itself fails and init reports failure.
        server.shutdown();
        init("en", false);
        assertFalse(success);
    }

    @Test
    public void aDownloadAnsweredWithAnErrorFailsAndKeepsTheFile() throws Exception {
        // DownloadCallback is used directly: a 500 answer must report failure and leave the target
        // file as it was.
        File target = writeFile("target.json", V1);
        replies.put("/files/en/2.json", new MockResponse().setResponseCode(500).setBody("broken"));
        final String[] result = new String[1];
        new OkHttpClient().newCall(new Request.Builder().url(server.url("/files/en/2.json")).build())
                .enqueue(new DownloadCallback<>(new BaseCallback<String>() {
                    @Override
                    public void onReqSuccess(String ignored) {
                        result[0] = "success";
                    }

                    @Override
                    public boolean onFailure(int errorCode, String errorMsg) {
                        result[0] = "failure";
                        return true;
                    }
                }, target.getPath()));

        waitFor(() -> result[0] != null);
        assertEquals("failure", result[0]);
        // The expected value has a newline after V1, as DiffMatchPatchUtils.readFile returns the
        // file.
        assertEquals(V1 + "\n", DiffMatchPatchUtils.readFile(target.getPath()));
    }

    /**
     * The counts go up at the next init and are cleared only when the server takes them.
     */
    @Test
    public void countsAreUploadedAndClearedOnlyWhenTheServerTakesThem() throws Exception {
        initWith(V1, new JSONObject());
        // Enabled before the lookups, so both lookups of hello are counted.
        zallaNor.enableEvaluateFunction(true);
        zallaNor.getPageString("home", "hello");
        zallaNor.getPageString("home", "hello");

        // The upload path has no answer yet, so the upload fails and the single count row stays.
        init("en", false);
        assertEquals(1, zallaNorDBHelper.getInstance().getStatisticResult().length());

        reply(API.UPLOADING_SAMPLING_RESULT_URL, null);
        init("en", false);
        JSONObject upload = body(API.UPLOADING_SAMPLING_RESULT_URL);
        assertEquals("en", upload.getString("lgAlias"));
        assertEquals("1", upload.getString("publishVersion"));
        JSONObject count = upload.getJSONArray("strExposureList").getJSONObject(0);
        assertEquals("hello", count.getString("code"));
        // Two lookups of hello make one entry with count 2.
        assertEquals(2, count.getInt("count"));
        // The rows are cleared only after the server answers, hence the wait.
        waitFor(() -> zallaNorDBHelper.getInstance().getStatisticResult().length() == 0);
    }

    @Test
    public void theLogIsOnOnlyWhenEnabled() throws Exception {
        initWith(V1, new JSONObject());
        // Nothing is logged under the zallaNor tag while the switch is off, even through
        // initWith's init.
        assertTrue(ShadowLog.getLogsForTag("zallaNor").isEmpty());

        zallaNor.setLogEnable(true);
        init("en", false);
        assertFalse(ShadowLog.getLogsForTag("zallaNor").isEmpty());
    }

    /**
     * Writes UTF-8 test files into the app's cache dir.
     */
    private File writeFile(String name, String content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
