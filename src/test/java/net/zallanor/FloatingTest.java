/*
 * Checks the floating buttons the SDK adds over a launch activity. Setup registers a launcher
 * activity, grants the overlay permission, inits with a screenshot cache count of 2 and shows the
 * buttons. Teardown hides them so that no window outlives a test. Buttons are found by their text
 * among the views the shadow window manager holds. Tests tap, drag or wait on them, then check the
 * started activities, the PNG files under filesDir/zallaNor with their database rows, and the
 * overlay and screen-capture permission flows.
 */
package net.zallanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.zallanor.common.Const;
import net.zallanor.data.model.ScreenshotDBEntity;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.init.zallaNor;
import net.zallanor.logic.screenshot.mp.MpPermissionActivity;
import net.zallanor.ui.activity.SelectScreenshotActivity;
import net.zallanor.ui.floatwindow.FloatActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The floating buttons over the app's launch activity, and what they take.
 */
public class FloatingTest extends SdkTestBase {

    private static final String V1 = "{\"hello\":\"Hello\",\"bye\":\"Bye\"}";

    private Activity host;

    @Before
    public void openTheApp() throws Exception {
        // Registered as the MAIN/LAUNCHER activity, which is the activity the buttons float over.
        ComponentName launcher = new ComponentName(app, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The overlay permission is granted up front; one test revokes it to exercise the request
        // path.
        ShadowSettings.setCanDrawOverlays(true);

        // The eviction test depends on a cache count of 2: its third screenshot pushes out the
        // first.
        initWith(V1, new JSONObject().put("screenshotCacheCount", 2));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        zallaNor.setAppActivity(host);
        // With true, three buttons appear, including 自动截图; with false, as in the overlay test,
        // only two appear.
        zallaNor.showFloatingWindow(true);
        // Idling the main looper lets the posted window additions run before any test looks for
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void hideTheButtons() {
        zallaNor.hideFloatingWindow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every TextView that the shadow window manager holds counts as a floating button; other views
     * are skipped.
     */
    private Stream<TextView> floatingButtons() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().stream()
                .filter(v -> v instanceof TextView).map(v -> (TextView) v);
    }

    private String[] floatingTexts() {
        return floatingButtons().map(v -> v.getText().toString()).toArray(String[]::new);
    }

    /**
     * Throws an AssertionError naming the label, so a wrong or missing label is plain in the
     * failure.
     */
    private TextView floating(String text) {
        return floatingButtons().filter(v -> v.getText().toString().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("No floating button " + text));
    }

    /**
     * Screenshots are files in filesDir/zallaNor whose names start with the page id and an
     * underscore; when the folder is missing, listFiles gives null, which becomes an empty array.
     */
    private File[] screenshots(String page) {
        File[] files = new File(app.getFilesDir(), "zallaNor").listFiles((dir, name) -> name.startsWith(page + "_"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void theButtonsFloatUntilHidden() throws Exception {
        String[] texts = floatingTexts();
        // Sorted so that the check does not depend on the order in which the windows were added.
        Arrays.sort(texts);
        assertArrayEquals(new String[] {"上传", "截图", "自动截图"}, texts);
        floating("上传").performClick();
        assertEquals(SelectScreenshotActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        zallaNor.hideFloatingWindow();
        shadowOf(Looper.getMainLooper()).idle();
        // Hidden buttons leave the window manager's view list altogether, so none is found.
        assertEquals(0, floatingTexts().length);
    }

    @Test
    public void withoutTheOverlayPermissionTheButtonsWaitForIt() {
        zallaNor.hideFloatingWindow();
        ShadowSettings.setCanDrawOverlays(false);
        // Without the permission nothing floats; FloatActivity is started to ask for it instead.
        zallaNor.showFloatingWindow(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, floatingTexts().length);

        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(FloatActivity.class.getName(), request.getComponent().getClassName());
        FloatActivity asking = Robolectric.buildActivity(FloatActivity.class, request).setup().get();
        ShadowSettings.setCanDrawOverlays(true);
        // The permission is granted before the result is delivered, and the buttons then appear on
        // RESULT_OK: two, since showFloatingWindow was given false.
        shadowOf(asking).receiveResult(shadowOf(asking).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(2, floatingTexts().length);
    }

    @Test
    public void aDragMovesAButtonAndATapClicksIt() {
        TextView upload = floating("上传");
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) upload.getLayoutParams();
        int x = params.x;
        // Down at x 100 and up at x 60 is a 40-pixel drag to the left. The window's x therefore
        // falls by 40, and no click fires, so no activity is started.
        upload.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        upload.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 100, 0));
        upload.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(x - 40, params.x);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Down and up at the same point, with no move between them, count as a tap and open the
        // screenshot list.
        upload.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 60, 100, 0));
        upload.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 60, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SelectScreenshotActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theScreenshotButtonSavesThePageWithItsCodes() throws Exception {
        // Looking up strings under a page id ties those codes to the page; the screenshot then
        // records them, in the order asked, as a JSON array.
        zallaNor.getPageString("shot", "hello");
        zallaNor.getPageString("shot", "bye");
        floating("截图").performClick();

        // The file and its database row appear separately, so the wait needs both before either is
        // read.
        waitFor(() -> screenshots("shot").length == 1 && row(screenshots("shot")[0].getPath()) != null);
        File png = screenshots("shot")[0];
        // The first four bytes are compared with the start of the PNG signature.
        byte[] head = Arrays.copyOf(Files.readAllBytes(png.toPath()), 4);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head);
        assertEquals("[\"hello\",\"bye\"]", row(png.getPath()).getRelatedCodes());
    }

    @Test
    public void aPageWithNoCodesShowsAToastAndSavesNothing() throws Exception {
        // The page is named, but no string was looked up under it, so there are no codes to link
        // and the toast is shown instead.
        zallaNor.setScreenshotPageId("blank");
        floating("截图").performClick();
        assertEquals("未查询到该页面关联的词条", ShadowToast.getTextOfLatestToast());
        assertEquals(0, screenshots("blank").length);
    }

    @Test
    public void pastTheCacheCountTheOldestScreenshotAndItsRowGo() throws Exception {
        // The device's media store, which the SDK also asks to forget the file.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            // Every method answers null or zero; the provider only has to exist so that the call
            // to the media store has somewhere to land.
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        zallaNor.getPageString("cache", "hello");
        List<String> taken = new ArrayList<>();
        // Three shots against a cache count of two, so the first one falls past the limit.
        for (int i = 0; i < 3; i++) {
            floating("截图").performClick();
            // Each round waits for a new file that also has its row, then records every new path,
            // so taken keeps the capture order.
            waitFor(() -> Arrays.stream(screenshots("cache")).anyMatch(f -> !taken.contains(f.getPath()) && row(f.getPath()) != null));
            Arrays.stream(screenshots("cache")).map(File::getPath).filter(path -> !taken.contains(path)).forEach(taken::add);
            Thread.sleep(5);
        }
        assertEquals(3, taken.size());
        // Removing the oldest file and its row may finish after the third shot lands, so it is
        // waited on; two files remain.
        waitFor(() -> !new File(taken.get(0)).exists() && row(taken.get(0)) == null);
        assertEquals(2, screenshots("cache").length);
    }

    /**
     * Looks up the screenshot row stored for a file path; the lookups above treat null as no row.
     */
    private static ScreenshotDBEntity row(String path) {
        return zallaNorDBHelper.getInstance().getTargetScreenshotInfo(path);
    }

    @Test
    public void autoScreenshotAsksTheCapturePermissionAndThenCapturesEachPage() throws Exception {
        // Hidden and shown again, the buttons still hear the answer.
        zallaNor.hideFloatingWindow();
        zallaNor.showFloatingWindow(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping 自动截图 relabels the button 停止 at once, before any permission answer, and starts
        // MpPermissionActivity.
        floating("自动截图").performClick();
        assertEquals("停止", floating("停止").getText().toString());
        // A cancelled capture request puts the label back and leaves the auto-screenshot toggle
        // off.
        answerTheCapturePermission(Activity.RESULT_CANCELED, null);
        assertEquals("自动截图", floating("自动截图").getText().toString());
        assertFalse(Const.TOGGLE_AUTO_TAKE_SCREENSHOT);

        floating("自动截图").performClick();
        answerTheCapturePermission(Activity.RESULT_OK, new Intent());
        // Once the request is granted, the toggle is on, and naming a page that has codes is
        // enough to capture it without a tap.
        assertTrue(Const.TOGGLE_AUTO_TAKE_SCREENSHOT);
        zallaNor.getPageString("auto", "hello");
        zallaNor.setScreenshotPageId("auto");
        waitFor(() -> screenshots("auto").length == 1);

        // Granted once, it holds: turned off and on again, nothing is asked and pages are captured.
        floating("停止").performClick();
        floating("自动截图").performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Looked up only to assert that the label reads 停止 again; floating throws if it does not.
        floating("停止");
        zallaNor.getPageString("again", "hello");
        zallaNor.setScreenshotPageId("again");
        waitFor(() -> screenshots("again").length == 1);
    }

    /**
     * Walks the capture-permission flow. The SDK starts MpPermissionActivity, which starts the
     * system capture intent for a result. That same intent is also the app's next started
     * activity. The given result is then fed back and the looper idled.
     */
    private void answerTheCapturePermission(int resultCode, Intent data) {
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(MpPermissionActivity.class.getName(), request.getComponent().getClassName());
        ActivityController<MpPermissionActivity> controller = Robolectric.buildActivity(MpPermissionActivity.class, request).setup();
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(capture, shadowOf(app).getNextStartedActivity());
        shadowOf(controller.get()).receiveResult(capture, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
