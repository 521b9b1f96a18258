/*
 * Shows a screenshot together with the string codes linked to it. The image path arrives in the
 * intent; the image is loaded from that file, and the database record for the same path supplies a
 * JSON array of codes. Each code is paired with its current string from zallaNorCore, and the
 * pairs fill a vertical list through CodeAdapter.
 */
package net.zallanor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import net.zallanor.R;
import net.zallanor.base.ui.BaseActivity;
import net.zallanor.base.ui.image.Picasso;
import net.zallanor.data.model.CodeEntity;
import net.zallanor.data.model.ScreenshotDBEntity;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.init.zallaNorCore;
import net.zallanor.ui.adapter.CodeAdapter;

import org.json.JSONArray;

public class ImageInfoActivity extends BaseActivity {

    /**
     * Same key value as PreviewActivity.PREVIEW_IMAGE_PATH, so both screens read the path from the
     * same extra.
     */
    public static final String PREVIEW_IMAGE_PATH = "preview_image_path";

    /**
     * relatedCodes stays null when no database record exists for the path, and then the list is
     * never filled.
     */
    private String imagePath, relatedCodes;
    private CodeAdapter mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.zallanor_act_image_info;
    }

    @Override
    public void initView() {
        setupTitleLayout();

        imagePath = getIntent().getStringExtra(PREVIEW_IMAGE_PATH);

        if (!TextUtils.isEmpty(imagePath))
            Picasso.get().load(new File(imagePath)).into((ImageView) findViewById(R.id.zallanor_iv_preview));

        RecyclerView rvCode = findViewById(R.id.zallanor_rv_code);
        mAdapter = new CodeAdapter(mContext);
        rvCode.setLayoutManager(new LinearLayoutManager(mContext));
        rvCode.setAdapter(mAdapter);

        ArrayList<CodeEntity> list = new ArrayList<>();
        // The lookup runs even when the path is null or empty. Only a non-null record sets
        // relatedCodes.
        ScreenshotDBEntity screenshotInfo = zallaNorDBHelper.getInstance().getTargetScreenshotInfo(imagePath);
        if (null != screenshotInfo) relatedCodes = screenshotInfo.getRelatedCodes();

        if (!TextUtils.isEmpty(relatedCodes)) {
            try {
                JSONArray array = new JSONArray(relatedCodes);
                for (int i = 0; i < array.length(); i++) {
                    // optString turns a non-string element into its text form. For example,
                    // ["k1","k2"] gives two rows, each showing a code and its looked-up string.
                    String code = array.optString(i);
                    list.add(new CodeEntity(code, zallaNorCore.getInstance().getStringInternal(code)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAdapter.update(list, true);
        }
    }

    private void setupTitleLayout() {
        TextView tvTitle = findViewById(R.id.zallanor_tv_title);
        tvTitle.setText("图片信息");
    }

    /**
     * Builds the intent that carries the image path under PREVIEW_IMAGE_PATH.
     */
    public static void startAct(Context context, String imagePath) {
        Intent intent = new Intent(context, ImageInfoActivity.class);
        intent.putExtra(PREVIEW_IMAGE_PATH, imagePath);
        context.startActivity(intent);
    }

    @Override
    public boolean isApplyPendingTransition() {
        return true;
    }
}
