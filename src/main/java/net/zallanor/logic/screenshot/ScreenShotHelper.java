/*
 * A singleton that draws an activity's decor view into an ARGB_8888 bitmap on the calling thread.
 * It then hands the PNG write to the handler executor, which reports the saved path or a failure
 * message through the callback. Each call creates its own bitmap and recycles it once the write
 * ends.
 */
package net.zallanor.logic.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.zallanor.base.util.concurrent.ApiExecutorFactory;

/**
 * Draws an activity's window to a PNG in the files folder zallaNor/.
 */
public class ScreenShotHelper {

    private ScreenShotHelper() {
    }

    public static ScreenShotHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Draws on the calling (UI) thread and writes &lt;files dir&gt;/zallaNor/&lt;name&gt;.png off it,
     * then calls back from that thread.
     */
    public void takeScreenshot(Activity activity, final String name, final GlobalScreenshot.OnSaveScreenshotCallback callback) {
        View decorView = activity.getWindow().getDecorView();
        // A window that has not been measured has a zero size, and createBitmap rejects a width or
        // height of 0, so the call fails early instead.
        if (decorView.getWidth() <= 0 || decorView.getHeight() <= 0) {
            callback.onFailure("The window is not laid out yet.");
            return;
        }
        final Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        // View drawing has to happen on the view's UI thread, so this step is done before the work
        // leaves it.
        decorView.draw(new Canvas(bitmap));
        // The folder path is built from the activity here, so the background task never touches
        // the activity.
        final File folder = new File(activity.getFilesDir().getPath() + "/zallaNor/");

        ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
            @Override
            public void run() {
                File file = new File(folder, name + ".png");
                // mkdirs gives false when the folder already exists; a real failure shows up as an
                // IOException on the next line.
                folder.mkdirs();
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } catch (IOException e) {
                    callback.onFailure(e.getMessage());
                    return;
                } finally {
                    // Recycled on both the success and failure paths, before either callback runs;
                    // the bitmap is not used after this.
                    bitmap.recycle();
                }
                // Reached only after a successful write, once the stream has been closed.
                callback.onPrepared(file.getPath());
            }
        });
    }

    private static class LazyHolder {
        static final ScreenShotHelper INSTANCE = new ScreenShotHelper();
    }
}
