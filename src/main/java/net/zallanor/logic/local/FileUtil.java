/*
 * Keeps the current language's translation as zallaNor_<language>.json in the app's files folder.
 * writeFileToDisk copies a stream into that file, and readFileFromDisk returns its whole content
 * as UTF-8 text. The name is built from Const.TARGET_LAN on every call, so changing the language
 * switches to another file. IO errors are logged and never thrown; a failed read gives "".
 */
package net.zallanor.logic.local;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.zallanor.common.Const;
import net.zallanor.utils.TLog;

/**
 * The translation file of the current language, kept in the files folder beside zallaNor/, which
 * holds only screenshots.
 */
public class FileUtil {

    private static File getTranslationFile(Context context) {
        // For example, TARGET_LAN "en" gives <files dir>/zallaNor_en.json.
        return new File(context.getFilesDir(), "zallaNor_" + Const.TARGET_LAN + ".json");
    }

    public static void writeFileToDisk(Context context, InputStream inputStream) {
        // FileOutputStream truncates an existing file, so each write replaces the old content
        // whole. The given input stream is read but not closed here.
        try (OutputStream outputStream = new FileOutputStream(getTranslationFile(context))) {
            copy(inputStream, outputStream);
        } catch (IOException e) {
            TLog.e("writeFileToDisk failed: " + e);
        }
    }

    /**
     * Empty where the language has no file yet.
     */
    public static String readFileFromDisk(Context context) {
        File file = getTranslationFile(context);
        if (!file.exists()) {
            return "";
        }
        try (InputStream inputStream = new FileInputStream(file)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            copy(inputStream, outputStream);
            // The bytes are collected whole before decoding, so a multi-byte character split
            // across two 8192-byte reads is still decoded correctly.
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            TLog.e("readFileFromDisk failed: " + e);
            return "";
        }
    }

    private static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read gives -1 only at the end of the stream, so only the first len bytes of each read
        // are written.
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
    }
}
