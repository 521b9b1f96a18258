/*
 * Lists saved screenshots grouped by file modification time for SelectScreenshotActivity, and
 * uploads a chosen screenshot with its page data. getAllImages scans the app's screenshot folder
 * on a background executor, marks files whose names match the current selection, and posts the
 * sorted groups to the view on the UI thread. uploadScreenshotToCDN uploads a file and retries
 * through the shared retryUploadTimes counter. On success syncPageCodesToServer reads the
 * screenshot's stored record by path and posts its page id and related codes with the uploaded
 * URL. Each failure branch dismisses the view's uploading dialog and shows a toast.
 */
package net.zallanor.logic.presenter;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.zallanor.base.mvp.AbsPresenter;
import net.zallanor.base.mvp.IRepository;
import net.zallanor.base.net.AIHelpRequest;
import net.zallanor.base.net.callback.ReqCallback;
import net.zallanor.base.net.callback.UploadCallback;
import net.zallanor.base.util.concurrent.ApiExecutorFactory;
import net.zallanor.common.API;
import net.zallanor.data.model.ScreenshotDBEntity;
import net.zallanor.data.model.ScreenshotEntity;
import net.zallanor.data.model.ScreenshotGroupEntity;
import net.zallanor.data.model.UploadEntity;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.ui.activity.SelectScreenshotActivity;
import net.zallanor.utils.DateFormatUtil;
import net.zallanor.utils.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenshotPresenter extends AbsPresenter<SelectScreenshotActivity, IRepository> {
    /**
     * Shared by every upload made through this presenter instance. It is only ever incremented, in
     * uploadScreenshotToCDN's failure branch.
     */
    private int retryUploadTimes; // 上传失败，重试次数

    public ScreenshotPresenter (Context context) {
        super(context);
    }

    /**
     * selectedList is looped over for every file, so it must not be null; an empty list means no
     * file is marked.
     */
    public void getAllImages(final List<ScreenshotEntity> selectedList) {
        ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
            @Override
            public void run() {
                HashMap<String, List<ScreenshotEntity>> screenshotMap = new HashMap<>();

                // 存放图片的目录
                File screenshotDir = new File(mContext.getFilesDir().getPath() + "/zallaNor/");
                // 判断目录是否存在
                if (screenshotDir.exists() && screenshotDir.isDirectory()) {
                    // If the folder is missing or listFiles returns null, the view is never
                    // updated.
                    File[] fileArray = screenshotDir.listFiles();
                    if (fileArray != null) {
                        for (File file : fileArray) {
                            // 缓存String中图片绝对地址
                            String path = file.getPath();
                            // 缓存图片名
                            String name = file.getName();
                            // 图片修改时间
                            long time = file.lastModified() / 1000;
                            // 将图片修改时间转换为时间格式
                            String timeFormat = DateFormatUtil.dateFormat(time);

                            // Files whose modification times format to the same string share one
                            // group list, created on first use.
                            List<ScreenshotEntity> screenshotList = screenshotMap.get(timeFormat);
                            if (screenshotList == null) {
                                screenshotList = new ArrayList<>();
                                screenshotMap.put(timeFormat, screenshotList);
                            }
                            ScreenshotEntity imageEnt = new ScreenshotEntity();
                            imageEnt.setPath(path);
                            imageEnt.setName(name);

                            // Names are compared ignoring case, so a previously chosen screenshot
                            // stays marked when the list is rebuilt.
                            for (ScreenshotEntity select: selectedList) {
                                if (name.equalsIgnoreCase(select.getName())) {
                                    imageEnt.setSelect(true);
                                }
                            }

                            screenshotList.add(imageEnt);
                        }

                        // An empty folder yields an empty list, which is still passed to the view.
                        final ArrayList<ScreenshotGroupEntity> totalList = new ArrayList<>();
                        for (String date: screenshotMap.keySet()) {
                            ScreenshotGroupEntity group = new ScreenshotGroupEntity(date, screenshotMap.get(date));
                            totalList.add(group);
                        }
                        // HashMap key order is unspecified, so the display order comes entirely
                        // from ScreenshotGroupEntity's natural ordering.
                        Collections.sort(totalList);

                        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mView.updateScreenshotGroupList(totalList);
                            }
                        });
                    }
                }
            }
        });
    }

    public void uploadScreenshotToCDN(final File file){
        AIHelpRequest.getInstance().requestUpLoadFile(API.UPLOAD_URL, file, new UploadCallback<UploadEntity>() {
            @Override
            public void onReqSuccess(UploadEntity uploadEntity) {
                syncPageCodesToServer(uploadEntity, file);
            }

            @Override
            public boolean onFailure(int errorCode, String errorMsg) {
                // With the counter at 0 or 1 it retries, so up to two retries follow the first
                // failure. A third failure closes the uploading dialog and shows the error toast.
                if (retryUploadTimes <= 1) {
                    uploadScreenshotToCDN(file);
                    retryUploadTimes ++; // 重试次数 + 1
                } else {
                    mView.dismissUploadingDialog();
                    Toast.makeText(mContext, "上传失败，请稍后再次尝试", Toast.LENGTH_LONG).show();
                }

                // Both branches return the base class's failure result.
                return super.onFailure(errorCode, errorMsg);
            }
        });
    }

    private void syncPageCodesToServer(UploadEntity uploadEntity, final File file) {
        // The stored record is looked up by the file's full path; a null record stops the sync in
        // the else branch.
        ScreenshotDBEntity screenshotInfo = zallaNorDBHelper.getInstance().getTargetScreenshotInfo(file.getPath());
        if (screenshotInfo != null) {
            JSONObject params = new JSONObject();
            // If filling params throws, the exception is printed and the partly filled body is
            // still posted.
            try {
                params.put("uiId", screenshotInfo.getPageId());
                // The related codes are wrapped in a JSONArray to form the stringIds list.
                params.put("stringIds", new JSONArray(screenshotInfo.getRelatedCodes()));
                params.put("imageName", file.getName());
                params.put("imageUrl", uploadEntity.getFileUrl());
                params.put("imageSize", uploadEntity.getFileSize());
                params.put("generateDate", screenshotInfo.getCreateTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            AIHelpRequest.getInstance().requestPostByJson(API.PAGE_CODE_MAPPING_URL, params, new ReqCallback<String>() {
                @Override
                public void onReqSuccess(String result) {
                    // Only after this mapping post succeeds does the view learn the file was
                    // synced.
                    mView.onCodeSyncSuccessful(file);
                }

                @Override
                public boolean onFailure(int errorCode, String errorMsg) {
                    // On failure the dialog is closed and the server's message is shown as a short
                    // toast.
                    mView.dismissUploadingDialog();
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();

                    return super.onFailure(errorCode, errorMsg);
                }
            });
        } else {
            // Without a stored record nothing is posted; the user sees a toast and the dialog is
            // closed.
            TLog.e("G2G", "syncPageCodesToServer failed, screenshotInfo from database is null.");
            Toast.makeText(mContext, "同步词条失败, 数据库读取内容为空", Toast.LENGTH_SHORT).show();
            mView.dismissUploadingDialog();
        }
    }
}
