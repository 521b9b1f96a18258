/*
 * Reads two text files as UTF-8 and builds the diff-match-patch patch list that turns the first
 * text into the second. getDiff reads both files through readFile and feeds them to a new
 * diff_match_patch instance on each call.
 */
package net.zallanor.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;

public class DiffMatchPatchUtils {

    /**
     * @param oldFilePath 旧文件绝对路径
     * @param newFilePath 新文件绝对路径
     * @return 补丁列表
     * @throws IOException 读取文件失败
     */
    public static LinkedList<diff_match_patch.Patch> getDiff(String oldFilePath, String newFilePath) throws IOException {

        String oldFileText = readFile(oldFilePath);
        String newFileText = readFile(newFilePath);
        diff_match_patch dmp = new diff_match_patch();

        // A timeout of zero lets the diff run to completion rather than stop early with a coarser
        // result.
        dmp.Diff_Timeout = 0;

        return dmp.patch_make(oldFileText, newFileText);

    }


    public static String readFile(String filename) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader bufRead = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "utf-8"));
        try {
            String line = bufRead.readLine();
            while (line != null) {
                // Every line gets a trailing newline, so CRLF endings become LF and a file without
                // a final newline gains one.
                sb.append(line).append('\n');
                line = bufRead.readLine();
            }
        } finally {
            bufRead.close();
        }
        return sb.toString();
    }

}
