/*
 * Collects one rating and free-text feedback that is not tied to a single string. submitFeedback
 * sends the grade and the trimmed feedback to the presenter's submitEvaluationForAll, then shows a
 * toast and closes. dismissEvaluateWindow closes without sending anything. In a debug build the
 * submit button is locked as soon as the views are bound.
 */
package net.zallanor.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import net.zallanor.R;
import net.zallanor.base.ui.BaseActivity;
import net.zallanor.common.Const;
import net.zallanor.logic.presenter.EvaluatePresenter;
import net.zallanor.ui.widgets.zallaNorRatingBar;

public class EvaluateAllActivity extends BaseActivity<EvaluatePresenter> {

    private zallaNorRatingBar mRatingBar;
    private EditText mEtFeedback;
    private AppCompatButton mBtnSubmit;

    @Override
    public int getLayoutId() {
        return R.layout.zallanor_act_evaluate_all;
    }

    @Override
    public void initView() {
        TextView tvTitle = findViewById(R.id.zallanor_tv_title);
        tvTitle.setText(R.string.zallanor_evaluate_title);

        mRatingBar = findViewById(R.id.zallanor_rating_bar);
        mEtFeedback = findViewById(R.id.zallanor_et_feedback);
        mBtnSubmit = findViewById(R.id.zallanor_btn_submit);

        // In a debug build, the button is disabled and relabelled before the user can interact
        // with it.
        if (Const.BUILD_TYPE_DEBUG.equals(Const.BUILD_TYPE)) forbiddenSubmit(getString(R.string.zallanor_evaluate_unable_in_debug));

    }

    /**
     * Replaces the button label with the reason, disables the button and halves its opacity.
     */
    private void forbiddenSubmit(String text) {
        mBtnSubmit.setText(text);
        mBtnSubmit.setEnabled(false);
        mBtnSubmit.setAlpha(0.5f);
    }

    @Override
    public boolean isApplyPendingTransition() {
        return true;
    }

    /**
     * Takes a View so it can serve as a click handler, and simply closes the screen.
     */
    public void dismissEvaluateWindow(View view) {
        finish();
    }

    /**
     * Feedback is trimmed before sending. Closing happens at once, not after the submission
     * completes.
     */
    public void submitFeedback(View view) {
        mPresenter.submitEvaluationForAll(
                mRatingBar.getSelectGrade()
                , mEtFeedback.getText().toString().trim()
        );

        Toast.makeText(mContext, getString(R.string.zallanor_evaluate_finished), Toast.LENGTH_SHORT).show();

        finish();
    }
}
