/*
 * Shows one string for rating. The code and the current text come from the launching intent, and
 * the presenter is asked for the source string that matches that code. onStringRetrieved either
 * shows the returned source text or blocks submission, and the debug check can block it too.
 * submitFeedback passes the code, the text, the chosen grade and the trimmed feedback to the
 * presenter, then shows a toast and closes. Clicks fold or unfold the source section, or copy the
 * current text into the feedback field.
 */
package net.zallanor.ui.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import net.zallanor.R;
import net.zallanor.base.ui.BaseActivity;
import net.zallanor.common.Const;
import net.zallanor.common.IntentValues;
import net.zallanor.logic.presenter.EvaluatePresenter;
import net.zallanor.ui.adapter.TextWaterAdapter;
import net.zallanor.ui.widgets.zallaNorRatingBar;

/**
 * Lets a user rate one string, identified by the code passed in the intent, and submit feedback on
 * it. Submitting is disabled in a debug build (Const.BUILD_TYPE_DEBUG), and also when no source
 * string is found for the code.
 */
public class EvaluateActivity extends BaseActivity<EvaluatePresenter> implements View.OnClickListener {

    /**
     * Both values are read once in initView and later resent unchanged by submitFeedback, so
     * whatever the intent held is what gets submitted.
     */
    private String evaluateCode;
    private String evaluateContent;

    private TextView mTvCode;
    private TextView mCurrentString;
    private LinearLayout mSourceLayout;
    private TextView mSourceString;
    private TextView mTvFold, mTvUnfold;
    private zallaNorRatingBar mRatingBar;
    private EditText mEtFeedback;
    private AppCompatImageView mCopy;
    private AppCompatTextView mBtnSubmit;

    @Override
    public int getLayoutId() {
        return R.layout.zallanor_act_evaluate;
    }

    @Override
    public void initView() {

        TextView tvTitle = findViewById(R.id.zallanor_tv_title);
        tvTitle.setText(R.string.zallanor_evaluate_title);

        mTvCode = findViewById(R.id.zallanor_tv_id);
        mCurrentString = findViewById(R.id.zallanor_tv_current_string);
        mSourceLayout = findViewById(R.id.zallanor_ll_source);
        mSourceString = findViewById(R.id.zallanor_tv_source_string);
        mTvFold = findViewById(R.id.zallanor_tv_fold);
        mTvUnfold = findViewById(R.id.zallanor_tv_unfold);
        mRatingBar = findViewById(R.id.zallanor_rating_bar);
        mEtFeedback = findViewById(R.id.zallanor_et_feedback);
        mCopy = findViewById(R.id.zallanor_iv_copy);
        mBtnSubmit = findViewById(R.id.zallanor_btn_submit);

        findViewById(R.id.zallanor_tv_fold).setOnClickListener(this);
        findViewById(R.id.zallanor_tv_unfold).setOnClickListener(this);
        findViewById(R.id.zallanor_iv_copy).setOnClickListener(this);

        // The copy icon shows only while the feedback is empty. Typing hides it, and clearing the
        // text shows it again.
        mEtFeedback.addTextChangedListener(new TextWaterAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mCopy.setVisibility(TextUtils.isEmpty(s.toString()) ? View.VISIBLE : View.GONE);
            }
        });

        // On press, the parent is asked not to intercept touches, so the field can scroll its own
        // text inside a scrolling container. Release hands control back. Returning false lets the
        // EditText still handle the event for focus and cursor placement.
        mEtFeedback.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        evaluateCode = getIntent().getStringExtra(IntentValues.EVALUATE_CODE);
        evaluateContent = getIntent().getStringExtra(IntentValues.EVALUATE_CONTENT);

        // If the intent has no code extra, this shows "ID: null" and the same null is
        // passed to the presenter.
        mTvCode.setText(String.format("ID: %s", evaluateCode));
        mCurrentString.setText(evaluateContent);

        // The lookup is requested only after the views are filled, so the code and current text
        // show even before a source string is available.
        mPresenter.getStringByCode(evaluateCode);

        if (Const.BUILD_TYPE_DEBUG.equals(Const.BUILD_TYPE)) forbiddenSubmit(getString(R.string.zallanor_evaluate_unable_in_debug));
    }

    @Override
    public boolean isApplyPendingTransition() {
        return true;
    }

    public void onEvaluationSubmitted() {
    }

    /**
     * The toast and finish() run straight after the presenter call, without waiting for any
     * result. Because feedback is trimmed, text made only of spaces is sent as an empty string.
     */
    public void submitFeedback(View view) {
        mPresenter.submitEvaluation(
                evaluateCode
                , evaluateContent
                , mRatingBar.getSelectGrade()
                , mEtFeedback.getText().toString().trim()
        );

        Toast.makeText(mContext, getString(R.string.zallanor_evaluate_finished), Toast.LENGTH_SHORT).show();

        finish();
    }

    /**
     * An empty or null source string locks the button under the label "No such string". A
     * non-empty one only fills the text, so a button already locked by the debug check stays
     * locked.
     */
    public void onStringRetrieved(String sourceString) {

        if (TextUtils.isEmpty(sourceString)) {
            mBtnSubmit.setEnabled(false);
            mBtnSubmit.setAlpha(0.5f);
            forbiddenSubmit("No such string");
            return;
        }

        mSourceString.setText(sourceString);
    }

    /**
     * Swaps the button label for the given reason, disables it, and draws it at half opacity so it
     * looks inactive.
     */
    private void forbiddenSubmit(String text) {
        mBtnSubmit.setText(text);
        mBtnSubmit.setEnabled(false);
        mBtnSubmit.setAlpha(0.5f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Fold and unfold swap which link is visible, so only one of them shows at a time,
        // matching the state of the source section.
        if (id == R.id.zallanor_tv_fold) {
            mSourceLayout.setVisibility(View.GONE);
            mTvFold.setVisibility(View.GONE);
            mTvUnfold.setVisibility(View.VISIBLE);
        }

        if (id == R.id.zallanor_tv_unfold) {
            mSourceLayout.setVisibility(View.VISIBLE);
            mTvUnfold.setVisibility(View.GONE);
            mTvFold.setVisibility(View.VISIBLE);
        }

        // The copied text fills the feedback field and moves the cursor to its end. The text
        // watcher then hides the copy icon, unless the current text was empty.
        if (id == R.id.zallanor_iv_copy) {
            String currString = mCurrentString.getText().toString().trim();
            mEtFeedback.setText(currString);
            mEtFeedback.setSelection(currString.length());
        }
    }
}
