/*
 * Lists screenshots in groups, where the user can select some or all of them, then delete or
 * upload the selection. The presenter is handed the adapter's selected list and fills the screen
 * through updateScreenshotGroupList. Delete and upload both go through a confirmation dialog that
 * calls a private handler by reflection. Uploads start on a background executor, and each finished
 * file comes back through onCodeSyncSuccessful, which deletes the local file and drops it from the
 * groups. isUploadingInProcess and mUploadingDialog tie together the start of a batch and its end.
 */
package net.zallanor.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zallanor.R;
import net.zallanor.base.ui.BaseActivity;
import net.zallanor.base.util.concurrent.ApiExecutorFactory;
import net.zallanor.data.model.ScreenshotEntity;
import net.zallanor.data.model.ScreenshotGroupEntity;
import net.zallanor.logic.presenter.ScreenshotPresenter;
import net.zallanor.ui.adapter.ScreenshotGroupAdapter;
import net.zallanor.utils.AppInfoUtil;
import net.zallanor.utils.ListUtil;

public class SelectScreenshotActivity extends BaseActivity<ScreenshotPresenter> {

    /**
     * The adapter's selected list is changed in place here and by the removal helper, so the
     * adapter and this class share it.
     */
    private ScreenshotGroupAdapter mAdapter;
    private TextView tvRight;
    private AlertDialog mUploadingDialog;
    private boolean isUploadingInProcess;

    @Override
    public int getLayoutId() {
        return R.layout.zallanor_act_select_screenshot;
    }

    @Override
    public void initView() {
        setupTitleLayout();

        RecyclerView rvImage = findViewById(R.id.zallanor_rv_pictures);
        rvImage.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ScreenshotGroupAdapter(this);
        rvImage.setAdapter(mAdapter);

        // Keeps the title link in step with manual checks: it shows "取消" when every item is
        // checked and "全选" otherwise.
        mAdapter.setOnCheckStatusChangedListener(new ScreenshotGroupAdapter.OnCheckStatusChangedListener() {
            @Override
            public void onCheckChanged() {
                tvRight.setText(mAdapter.isAllItemChecked() ? "取消" : "全选");
            }
        });
        mPresenter.getAllImages(mAdapter.getSelectedImages());
    }

    private void setupTitleLayout() {
        TextView tvTitle = findViewById(R.id.zallanor_tv_title);
        tvTitle.setText("选择图片");
        tvRight = findViewById(R.id.zallanor_tv_right);
        tvRight.setText("全选");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter.getTotalItemCount() == 0) {
                    Toast.makeText(SelectScreenshotActivity.this, "没有检测到截图！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Select-all toggles. If every item is already checked, all are cleared; otherwise
                // all are checked. For example, 3 of 5 checked means all 5 become checked and the
                // link changes to "取消".
                boolean isAllChecked = mAdapter.isAllItemChecked();
                for (ScreenshotGroupEntity groupData : mAdapter.getDataList()) {
                    for (ScreenshotEntity screenshot : groupData.getScreenshots()) {
                        screenshot.setSelect(!isAllChecked);
                    }
                }
                tvRight.setText(!isAllChecked ? "取消" : "全选");
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean isApplyPendingTransition() {
        return true;
    }

    /**
     * The handler is found by name on this.getClass(), so the string must match the private method
     * name exactly, or the confirm button will have nothing to call.
     */
    public void deleteSelected(View view) {
        Method method = null;
        try {
            method = this.getClass().getDeclaredMethod("onConfirmDeleteSelectedImages");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // The count in the message is the size of the selection at the moment of the click.
        showAlertDialog(String.format("确定要删除选中的 %s 项内容吗？", mAdapter.getSelectedImages().size()), method);
    }

    public void uploadSelected(View view) {
        Method method = null;
        try {
            method = this.getClass().getDeclaredMethod("onConfirmUploadSelectedImages");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        showAlertDialog(String.format("确定要上传选中的 %s 项内容吗？", mAdapter.getSelectedImages().size()), method);
    }

    private void onConfirmUploadSelectedImages() {
        // Only one upload batch runs at a time. The flag is set when the dialog opens and cleared
        // when the last selected file is uploaded, or when the dialog is closed on a failure.
        if (isUploadingInProcess) {
            Toast.makeText(mContext, "后台有上传任务正在执行，请稍候再试", Toast.LENGTH_LONG).show();
            return;
        }
        showUploadingDialog();
        // The loop runs off the UI thread and reads the adapter's selected list. Only files that
        // still exist on disk are handed to the presenter; missing ones are skipped.
        ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
            @Override
            public void run() {
                boolean isAnyUploading = false;
                for (ScreenshotEntity selectedImage : mAdapter.getSelectedImages()) {
                    File file = new File(selectedImage.getPath());
                    if (file.exists()) {
                        mPresenter.uploadScreenshotToCDN(file);
                        isAnyUploading = true;
                    }
                }
                // With no file left to upload no callback ends the batch, so it ends here.
                if (!isAnyUploading) {
                    ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissUploadingDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled. Its only button dismisses it, while uploading carries on and
     * the busy flag stays set.
     */
    private void showUploadingDialog() {
        mUploadingDialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(AppInfoUtil.getAppName(mContext))
                .setPositiveButton("后台运行", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setMessage("截图正在上传，请稍候...")
                .show();
        isUploadingInProcess = true;
    }

    /**
     * Runs once per uploaded file. The local copy is deleted and dropped from the list. The busy
     * flag is cleared and the success dialog appears only when nothing selected is left.
     */
    public void onCodeSyncSuccessful(File file) {
        if (null != file && file.exists()) if (file.delete()) removeSpecificFileAfterDelete(file);
        // Nothing on screen is touched while the activity is finishing. The link goes back to "全选"
        // because no selection is left.
        if (!isFinishing() && ListUtil.isListEmpty(mAdapter.getSelectedImages())) {
            isUploadingInProcess = false;
            if (null != mUploadingDialog && mUploadingDialog.isShowing()) mUploadingDialog.dismiss();
            tvRight.setText("全选");
            new AlertDialog.Builder(mContext)
                    .setCancelable(false)
                    .setTitle(AppInfoUtil.getAppName(mContext))
                    .setMessage("上传成功，您可前往Go2Global后台查看")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Deleting through the iterator lets items leave the list while it is being walked. Files that
     * are missing or fail to delete stay selected.
     */
    private void onConfirmDeleteSelectedImages() {
        List<ScreenshotEntity> selectedImages = mAdapter.getSelectedImages();
        for (Iterator<ScreenshotEntity> iterator = selectedImages.iterator(); iterator.hasNext(); ) {
            ScreenshotEntity next = iterator.next();
            File file = new File(next.getPath());
            if (file.exists()) {
                if (file.delete()) {
                    iterator.remove();
                    removeSpecificFileAfterDelete(file);
                }
            }
        }
        // The link is reset only when the whole selection is gone.
        if (ListUtil.isListEmpty(mAdapter.getSelectedImages())) tvRight.setText("全选");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Searches the groups for the first screenshot whose path equals the file's path. It removes
     * that screenshot from its group and from the selection. The labelled break ends both loops
     * after the first match, so a duplicate path elsewhere is kept. A group left empty stays in
     * the list.
     */
    private void removeSpecificFileAfterDelete(File file) {
        if (isFinishing()) return;
        groups:
        for (ScreenshotGroupEntity groupData : mAdapter.getDataList()) {
            for (Iterator<ScreenshotEntity> dataIterator = groupData.getScreenshots().iterator(); dataIterator.hasNext(); ) {
                ScreenshotEntity data = dataIterator.next();
                if (data.getPath().equals(file.getPath())) {
                    dataIterator.remove();
                    mAdapter.getSelectedImages().remove(data);
                    break groups;
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    // The confirm button invokes the given private handler reflectively.
    private void showAlertDialog(String message, final Method method) {
        // With nothing selected, no dialog appears, so neither handler ever runs on an empty
        // selection.
        if (ListUtil.isListEmpty(mAdapter.getSelectedImages())) {
            Toast.makeText(this, "请先选择截图！", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(AppInfoUtil.getAppName(mContext))
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // setAccessible is needed because both handlers are private. Any failure
                        // is printed, and the dialog is dismissed either way.
                        try {
                            method.setAccessible(true);
                            method.invoke(SelectScreenshotActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                })
                .setMessage(message)
                .show();
    }

    /**
     * Replaces the adapter's data with the new group list.
     */
    public void updateScreenshotGroupList(ArrayList<ScreenshotGroupEntity> screenshotGroupList) {
        mAdapter.update(screenshotGroupList, true);
    }

    /**
     * Also clears the busy flag, so a new upload can start. The background loop calls this on the
     * UI thread when it found no file to send.
     */
    public void dismissUploadingDialog() {
        isUploadingInProcess = false;
        if (null != mUploadingDialog && mUploadingDialog.isShowing()) mUploadingDialog.dismiss();
    }
}
