/*
 * A horizontal LinearLayout that builds five star ImageViews in its constructor. A click sets the
 * grade to that star's position, 1 to 5, and redraws every child: stars whose index is below the
 * grade are on and the rest are off. The grade is kept only in the field; no listener is told
 * about it.
 */
package net.zallanor.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.zallanor.R;

/**
 * A row of stars; tapping one chooses that many.
 */
public class zallaNorRatingBar extends LinearLayout {

    private static final int STAR_COUNT = 5;

    private int mSelectGrade;

    public zallaNorRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Copied into a final local, so each click listener keeps its own star's position; for
            // example, the third star gives 3.
            final int grade = i + 1;
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.zallanor_ic_star_off);
            // The description is the grade the star chooses, so each star can be told apart
            // without the image.
            star.setContentDescription(String.valueOf(grade));
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectGrade(grade);
                }
            });
            addView(star);
        }
    }

    private void setSelectGrade(int grade) {
        // For example, grade 3 turns on indexes 0, 1 and 2 and turns off 3 and 4; tapping the same
        // star again keeps grade 3.
        mSelectGrade = grade;
        // The loop covers every child, which is the five stars unless other views are added to the
        // layout.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < grade ? R.drawable.zallanor_ic_star_on : R.drawable.zallanor_ic_star_off);
        }
    }

    /**
     * The number of stars chosen, 0 before any tap.
     */
    public int getSelectGrade() {
        return mSelectGrade;
    }
}
