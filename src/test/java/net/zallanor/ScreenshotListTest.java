/*
 * Tests the screenshot list screen and the screens it leads to. Setup writes two small files under
 * filesDir/zallaNor, one dated now and one two days back, each with a database row tying it to
 * page home and code hello. It then opens SelectScreenshotActivity and waits for two day groups.
 * Tests select thumbnails, confirm the dialog, and check deletion, the upload with its page-code
 * link, retries on failure, selection by path in the media loader, the empty-selection toast, and
 * the preview and info screens.
 */
package net.zallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.zallanor.common.API;
import net.zallanor.data.model.ScreenshotEntity;
import net.zallanor.data.model.ScreenshotGroupEntity;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.ui.activity.ImageInfoActivity;
import net.zallanor.ui.activity.PreviewActivity;
import net.zallanor.ui.activity.SelectScreenshotActivity;
import net.zallanor.ui.adapter.ScreenshotGroupAdapter;
import net.zallanor.ui.callback.G2GLoaderCallback;
import net.zallanor.utils.DateFormatUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

/**
 * The screenshot list, its upload, and the preview and info screens.
 */
public class ScreenshotListTest extends SdkTestBase {

    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Taken once per test instance, so the file times, the expected dates and generateDate all
     * agree.
     */
    private final long now = System.currentTimeMillis();
    private File today;
    private File older;
    private SelectScreenshotActivity screen;

    @Before
    public void takeScreenshots() throws Exception {
        initWith("{\"hello\":\"Hello\"}", new JSONObject());
        today = screenshot("home_2", now);
        // Two days back always lands on another calendar day, which gives a second group.
        older = screenshot("home_1", now - 2 * DAY);
        screen = Robolectric.buildActivity(SelectScreenshotActivity.class).setup().get();
        // Each row is a day group; the list loads asynchronously, so the row count is awaited.
        waitFor(() -> rows(screen).getChildCount() == 2);
    }

    /**
     * Sets the file's modified time to the given time and stores a row with page home, that time,
     * the path and the codes ["hello"].
     */
    private File screenshot(String name, long time) throws Exception {
        File file = new File(app.getFilesDir(), "zallaNor/" + name + ".png");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        file.setLastModified(time);
        zallaNorDBHelper.getInstance().storeScreenshots("home", time, file.getPath(), "[\"hello\"]");
        return file;
    }

    private static RecyclerView rows(SelectScreenshotActivity screen) {
        return screen.findViewById(R.id.zallanor_rv_pictures);
    }

    /**
     * Finds the first thumbnail in a group's inner grid, then the child view with the given id.
     */
    private static View thumbnail(SelectScreenshotActivity screen, int group, int id) {
        RecyclerView grid = rows(screen).getChildAt(group).findViewById(R.id.zallanor_rv_screenshot);
        return grid.getChildAt(0).findViewById(id);
    }

    /**
     * Taps the positive button of the newest dialog and idles the looper so that its action runs.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenshotsShowGroupedByDayNewestFirst() {
        // Group 0 holds today and group 1 the older date, so newest comes first; dates are
        // formatted from seconds, hence now / 1000.
        List<ScreenshotGroupEntity> groups = ((ScreenshotGroupAdapter) rows(screen).getAdapter()).getDataList();
        assertEquals(DateFormatUtil.dateFormat(now / 1000), groups.get(0).getDate());
        assertEquals(DateFormatUtil.dateFormat((now - 2 * DAY) / 1000), groups.get(1).getDate());
        // The header shows getProperDate of the group's date rather than the raw date.
        assertEquals(DateFormatUtil.getProperDate(groups.get(0).getDate()),
                ((TextView) rows(screen).getChildAt(0).findViewById(R.id.zallanor_tv_date)).getText().toString());
    }

    @Test
    public void selectAllThenDeleteRemovesTheFiles() throws Exception {
        TextView selectAll = screen.findViewById(R.id.zallanor_tv_right);
        // Select all reaches every group, which is checked on group 1, and relabels the button 取消.
        selectAll.performClick();
        waitFor(() -> thumbnail(screen, 1, R.id.zallanor_iv_selected).isSelected());
        assertEquals("取消", selectAll.getText().toString());

        // Called with a null view, as a click handler would be; after the confirm, both files are
        // gone.
        screen.deleteSelected(null);
        confirm();
        assertFalse(today.exists());
        assertFalse(older.exists());
    }

    @Test
    public void uploadPostsTheFileThenLinksItsPageAndCodes() throws Exception {
        // The upload answer supplies the URL and size, which the mapping post then repeats.
        reply(API.UPLOAD_URL, new JSONObject().put("fileUrl", "http://cdn/home_2.png").put("fileSize", 3));
        reply(API.PAGE_CODE_MAPPING_URL, null);
        thumbnail(screen, 0, R.id.zallanor_iv_selected).performClick();

        screen.uploadSelected(null);
        confirm();
        // The multipart body names the file home_2.png, which is today's file.
        assertTrue(request(API.UPLOAD_URL).getBody().readUtf8().contains("filename=\"home_2.png\""));
        JSONObject link = body(API.PAGE_CODE_MAPPING_URL);
        assertEquals("home", link.getString("uiId"));
        assertEquals("hello", link.getJSONArray("stringIds").getString(0));
        assertEquals("home_2.png", link.getString("imageName"));
        assertEquals("http://cdn/home_2.png", link.getString("imageUrl"));
        assertEquals(3, link.getLong("imageSize"));
        // generateDate is the time stored with the row, which is now.
        assertEquals(now, link.getLong("generateDate"));
        // After a successful upload, today's file is deleted and the dialog says so; the
        // unselected older file stays.
        waitFor(() -> !today.exists() && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                .getText().toString().startsWith("上传成功"));
        assertTrue(older.exists());
    }

    @Test
    public void aFailedUploadIsTriedThreeTimesThenToastedAndEndsTheBatch() throws Exception {
        // An HTTP 200 body with code 500 counts as a failed upload.
        replies.put(API.UPLOAD_URL, new MockResponse().setBody("{\"code\":500,\"msg\":\"full\"}"));
        thumbnail(screen, 0, R.id.zallanor_iv_selected).performClick();

        screen.uploadSelected(null);
        confirm();
        waitFor(() -> "上传失败，请稍后再次尝试".equals(ShadowToast.getTextOfLatestToast()));
        // Three tries, then the toast; the file stays and the dialog closes.
        assertEquals(3, requests.stream().filter(r -> r.getPath().equals(API.UPLOAD_URL)).count());
        assertTrue(today.exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The batch is over, so the next upload starts, and one whose files are gone ends at once.
        ShadowToast.reset();
        // The batch is over, so a new upload is accepted and makes a fourth request.
        screen.uploadSelected(null);
        confirm();
        waitFor(() -> requests.stream().filter(r -> r.getPath().equals(API.UPLOAD_URL)).count() == 4);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With the file deleted, the next upload sends nothing: the count stays at four and the
        // dialog closes.
        today.delete();
        screen.uploadSelected(null);
        confirm();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, requests.stream().filter(r -> r.getPath().equals(API.UPLOAD_URL)).count());
    }

    @Test
    public void theMediaLoaderRestoresTheSelectionByPath() {
        // The loader is fed a cursor directly, with no content provider involved.
        ScreenshotGroupAdapter adapter = new ScreenshotGroupAdapter(screen);
        ScreenshotEntity chosen = new ScreenshotEntity();
        chosen.setPath("/a/shot.png");
        chosen.setName("shot.png");
        // Preselected by path /a/shot.png; the second row shares its name but not its path, and
        // the third has a null name.
        adapter.getSelectedImages().add(chosen);
        MatrixCursor images = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED});
        images.addRow(new Object[] {"/a/shot.png", "shot.png", now / 1000});
        images.addRow(new Object[] {"/b/shot.png", "shot.png", now / 1000});
        images.addRow(new Object[] {"/c/unnamed.png", null, now / 1000});

        G2GLoaderCallback loader = new G2GLoaderCallback(screen, adapter);
        loader.onLoadFinished(loader.onCreateLoader(0, null), images);
        List<ScreenshotEntity> loaded = adapter.getDataList().get(0).getScreenshots();
        assertEquals(3, loaded.size());
        // Only the row whose path matches is selected, so selection follows path rather than name;
        // the null-name row still loads.
        assertTrue(loaded.get(0).isSelect());
        assertFalse(loaded.get(1).isSelect());
        assertFalse(loaded.get(2).isSelect());
    }

    @Test
    public void withNothingSelectedDeleteAndUploadOnlyToast() {
        // With nothing selected, both actions only show a toast and nothing is deleted.
        screen.deleteSelected(null);
        assertEquals("请先选择截图！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        screen.uploadSelected(null);
        assertEquals("请先选择截图！", ShadowToast.getTextOfLatestToast());
        assertTrue(today.exists());
    }

    @Test
    public void aThumbnailOpensThePreviewWhoseInfoListsTheCodes() throws Exception {
        // Tapping the image, not the selection mark, opens the preview with the file's path.
        thumbnail(screen, 0, R.id.zallanor_iv_image).performClick();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(today.getPath(), preview.getStringExtra(PreviewActivity.PREVIEW_IMAGE_PATH));

        PreviewActivity previewScreen = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        // The preview's right title button opens the info screen, which lists the row's one code
        // with its string from the held file.
        previewScreen.findViewById(R.id.zallanor_tv_right).performClick();
        Intent info = shadowOf(app).getNextStartedActivity();
        ImageInfoActivity infoScreen = Robolectric.buildActivity(ImageInfoActivity.class, info).setup().get();
        RecyclerView codes = infoScreen.findViewById(R.id.zallanor_rv_code);
        waitFor(() -> codes.getChildCount() == 1);
        assertEquals("词条ID: hello", ((TextView) codes.getChildAt(0).findViewById(R.id.zallanor_tv_code)).getText().toString());
        assertEquals("词条内容：Hello", ((TextView) codes.getChildAt(0).findViewById(R.id.zallanor_tv_value)).getText().toString());
    }
}
