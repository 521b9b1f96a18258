/*
 * Shows a single screenshot full-screen, loaded from the file path passed in the intent. The
 * right-hand title link opens ImageInfoActivity for the same path, so the user can move from the
 * preview to the codes linked to the image.
 */
package net.zallanor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import net.zallanor.R;
import net.zallanor.base.ui.BaseActivity;
import net.zallanor.base.ui.image.Picasso;

public class PreviewActivity extends BaseActivity {

    public static final String PREVIEW_IMAGE_PATH = "preview_image_path";

    private String imagePath;

    @Override
    public int getLayoutId() {
        return R.layout.zallanor_act_preview;
    }

    @Override
    public void initView() {
        setupTitleLayout();
        imagePath = getIntent().getStringExtra(PREVIEW_IMAGE_PATH);

        // With no path, nothing is loaded and the image view keeps what the layout gives it.
        if (!TextUtils.isEmpty(imagePath))
            Picasso.get().load(new File(imagePath)).into((ImageView) findViewById(R.id.zallanor_iv_preview));
    }

    private void setupTitleLayout() {
        TextView tvTitle = findViewById(R.id.zallanor_tv_title);
        tvTitle.setText("预览");

        TextView tvRight = findViewById(R.id.zallanor_tv_right);
        tvRight.setText("图片信息");
        // setupTitleLayout runs before imagePath is assigned. That is fine because the listener
        // reads the field at click time, not when it is set up.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                ImageInfoActivity.startAct(PreviewActivity.this, imagePath);
            }

        });
    }

    /**
     * The path is stored under PREVIEW_IMAGE_PATH, the key initView reads back.
     */
    public static void startAct(Context context, String imagePath) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra(PREVIEW_IMAGE_PATH, imagePath);
        context.startActivity(intent);
    }

    @Override
    public boolean isApplyPendingTransition() {
        return true;
    }
}
