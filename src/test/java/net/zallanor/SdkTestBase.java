/*
 * Runs each Robolectric test against a MockWebServer whose dispatcher answers a request with the
 * reply stored under its path and logs every request. startServer points the SDK's API host at
 * that server and resets the SDK's singletons. A test then scripts replies, calls init or
 * initWith, and reads what was sent through request or body. waitFor idles the main looper while
 * it polls, so callbacks the SDK posts there can run.
 */
package net.zallanor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import net.zallanor.common.API;
import net.zallanor.common.UserProfile;
import net.zallanor.common.zallaNorContext;
import net.zallanor.db.screenshot.controller.ScreenshotDBController;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.init.zallaNor;
import net.zallanor.init.zallaNorCore;
import net.zallanor.logic.local.MemoryManager;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the SDK's server with MockWebServer: each path answers what the test put under it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected Application app;
    protected MockWebServer server;
    /**
     * Keyed by the path as MockWebServer records it, query string included. The map is concurrent
     * because the dispatcher reads it on the server's thread while tests write it.
     */
    protected final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    protected final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Null until the init listener fires; volatile so the polling loop sees a write made on
     * another thread.
     */
    protected volatile Boolean success;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                MockResponse reply = replies.get(request.getPath());
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Sets the scheme and host the SDK's API uses to this server's plain-HTTP address. The
        // host is given as host:port without a scheme, and this has to be done before any init.
        API.REQUEST_SCHEME = "http://";
        API.HOST_URL_CN = server.getHostName() + ":" + server.getPort();

        // The SDK's singletons outlive a test: start each from empty tables, strings and user.
        zallaNorContext.getInstance().setContext(app);
        zallaNorDBHelper.getInstance().clearSamplingResultDatabase();
        zallaNorDBHelper.getInstance().clearOverflowDatabase();
        ScreenshotDBController.getInstance().clearScreenshotDatabase();
        MemoryManager.getInstance().clear();
        UserProfile.USER_ID = "";
        UserProfile.USER_TAG = "";
        zallaNor.setLogEnable(false);
        zallaNor.setAppActivity(null);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected void reply(String path, Object data) throws Exception {
        // Wraps data in the envelope with code 200 and msg ok. A null data leaves the data key
        // out, since org.json's put removes a key that is given null.
        replies.put(path, new MockResponse().setBody(new JSONObject().put("code", 200).put("msg", "ok").put("data", data).toString()));
    }

    protected void replyFile(String path, String content) {
        replies.put(path, new MockResponse().setBody(content));
    }

    protected static JSONObject initReply(String version, boolean isIncrement, String filePath) throws Exception {
        return new JSONObject().put("currentVersion", version).put("isIncrement", isIncrement).put("filePath", filePath);
    }

    /**
     * Runs the main looper until the condition holds, or fails after five seconds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 5000 ms. Idling the main looper on each turn runs the tasks
        // the SDK posted there, which would otherwise stay queued.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        // One last check after the deadline, so a condition that turned true during the final
        // sleep still passes.
        assertTrue("timed out", condition.call());
    }

    protected RecordedRequest request(String path) throws Exception {
        waitFor(() -> requests.stream().anyMatch(r -> r.getPath().equals(path)));
        // Returns the latest request to the path, so after a second init it gives the newer one.
        return requests.stream().filter(r -> r.getPath().equals(path)).reduce((a, b) -> b).get();
    }

    protected JSONObject body(String path) throws Exception {
        // Reads a clone of the body buffer, so the recorded body is not consumed and can be read
        // again.
        return new JSONObject(request(path).getBody().clone().readUtf8());
    }

    /**
     * Inits the SDK as an app does and waits until the listener hears the result, kept in
     * success; returns its message.
     */
    protected String init(String language, boolean isDebugBuild) throws Exception {
        final String[] message = new String[1];
        // Cleared so that waitFor does not pass on an earlier init's result.
        success = null;
        zallaNor.setOnTranslationPreparedCallback((isSuccess, msg) -> {
            success = isSuccess;
            message[0] = msg;
        });
        zallaNor.init(app, "key", language, false, isDebugBuild);
        waitFor(() -> success != null);
        return message[0];
    }

    /**
     * Inits a release build from a whole file of version 1, with the config given, and waits for
     * its strings.
     */
    protected void initWith(String file, JSONObject config) throws Exception {
        reply(API.INIT_URL, config.put("currentVersion", "1").put("filePath", "/files/en/1.json"));
        replyFile("/files/en/1.json", file);
        init("en", false);
        // The file's first key serves as a probe; waiting on it makes sure the downloaded strings
        // are loaded, not only that the listener fired. An empty file would make next() throw.
        String code = new JSONObject(file).keys().next();
        waitFor(() -> zallaNorCore.getInstance().getStringInternal(code) != null);
    }
}
