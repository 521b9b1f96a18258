/*
 * Drives the two rating screens end to end under Robolectric. A zallaNor call starts an activity,
 * open checks which one it is and builds it, and rate taps a star, types feedback and submits.
 * Each test then reads the posted JSON body or the screen's views to check what was sent or shown.
 * This includes the locked submit button for an unknown code and for a debug build.
 */
package net.zallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.zallanor.common.API;
import net.zallanor.common.IntentValues;
import net.zallanor.config.UserConfig;
import net.zallanor.init.zallaNor;
import net.zallanor.ui.activity.EvaluateActivity;
import net.zallanor.ui.activity.EvaluateAllActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The rating screens, opened by zallaNor's calls.
 */
public class EvaluateTest extends SdkTestBase {

    /**
     * A held file with one entry, so the current string for code "hello" is "Hello".
     */
    private static final String V1 = "{\"hello\":\"Hello\"}";

    /**
     * Idles the main looper so the start posted by the zallaNor call lands, asserts that the next
     * started intent is for the given screen, and builds that screen from the same intent so its
     * extras reach it.
     */
    private <T extends Activity> T open(Class<T> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Stars are 1-based: the rating bar's child at stars - 1 is tapped, so 4 taps the
     * fifth-from-zero index 3, the fourth star.
     */
    private static void rate(Activity activity, int stars, String feedback) {
        ((ViewGroup) activity.findViewById(R.id.zallanor_rating_bar)).getChildAt(stars - 1).performClick();
        ((EditText) activity.findViewById(R.id.zallanor_et_feedback)).setText(feedback);
        activity.findViewById(R.id.zallanor_btn_submit).performClick();
    }

    @Test
    public void evaluateStringShowsTheStringAndPostsItsRating() throws Exception {
        initWith(V1, new JSONObject());
        // The user id and tags set here travel with the string rating, as the userId and userTags
        // checks below show.
        zallaNor.updateUserInfo(new UserConfig.Builder().setUserId("u1").setUserTags("vip").build());
        reply(API.FIND_STRING_BY_CODE_URL, new JSONObject().put("stringContent", "你好"));
        reply(API.EVALUATE_STRING_URL, null);

        zallaNor.evaluateString("hello", "default");
        EvaluateActivity screen = open(EvaluateActivity.class);
        assertEquals("ID: hello", text(screen, R.id.zallanor_tv_id));
        // The current string is read from the held file at once, but the source string appears
        // only after the find-by-code request returns, hence the wait on the next line.
        assertEquals("Hello", text(screen, R.id.zallanor_tv_current_string));
        waitFor(() -> "你好".equals(text(screen, R.id.zallanor_tv_source_string)));
        assertEquals("hello", body(API.FIND_STRING_BY_CODE_URL).getString("code"));

        // The feedback is padded on purpose: it is trimmed before posting, so " Too long " is sent
        // as "Too long".
        rate(screen, 4, " Too long ");
        JSONObject rating = body(API.EVALUATE_STRING_URL);
        assertEquals("hello", rating.getString("stringId"));
        assertEquals("Hello", rating.getString("stringContent"));
        assertEquals(4, rating.getInt("star"));
        assertEquals("Too long", rating.getString("feedbackContent"));
        // The rating carries the published version the SDK holds, "1" after this setup, and the
        // language init was given.
        assertEquals("1", rating.getString("publishVersion"));
        assertEquals("en", rating.getString("targetLanguage"));
        assertEquals("u1", rating.getString("userId"));
        assertEquals("vip", rating.getString("userTags"));
        // Submitting shows the finished toast and closes the screen.
        assertEquals(app.getString(R.string.zallanor_evaluate_finished), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUnknownCodeShowsTheDefaultAndLocksSubmit() throws Exception {
        initWith(V1, new JSONObject());
        // The lookup gets an answer with no string content, so the screen keeps the default text
        // and locks submit.
        reply(API.FIND_STRING_BY_CODE_URL, null);

        zallaNor.evaluateString("nope", "default");
        EvaluateActivity screen = open(EvaluateActivity.class);
        assertEquals("default", text(screen, R.id.zallanor_tv_current_string));
        // The button text changes only after the lookup returns, so it is waited for rather than
        // asserted at once.
        waitFor(() -> "No such string".equals(text(screen, R.id.zallanor_btn_submit)));
        assertFalse(screen.findViewById(R.id.zallanor_btn_submit).isEnabled());
    }

    @Test
    public void aDebugBuildLocksSubmitOnBothScreens() throws Exception {
        reply(API.INIT_URL, initReply("1", false, "/files/en/1.json"));
        replyFile("/files/en/1.json", V1);
        // The second argument true marks a debug init; with it, both screens show the debug
        // message on a disabled submit button.
        init("en", true);
        String locked = app.getString(R.string.zallanor_evaluate_unable_in_debug);

        zallaNor.evaluateString("hello", "default");
        EvaluateActivity one = open(EvaluateActivity.class);
        assertEquals(locked, text(one, R.id.zallanor_btn_submit));
        assertFalse(one.findViewById(R.id.zallanor_btn_submit).isEnabled());

        zallaNor.evaluateAllStrings();
        EvaluateAllActivity all = open(EvaluateAllActivity.class);
        assertEquals(locked, text(all, R.id.zallanor_btn_submit));
        assertFalse(all.findViewById(R.id.zallanor_btn_submit).isEnabled());
    }

    @Test
    public void foldUnfoldAndCopyDoWhatTheySay() throws Exception {
        initWith(V1, new JSONObject());
        zallaNor.evaluateString("hello", "default");
        EvaluateActivity screen = open(EvaluateActivity.class);
        View source = screen.findViewById(R.id.zallanor_ll_source);
        View copy = screen.findViewById(R.id.zallanor_iv_copy);

        // Folding hides the source block and shows the unfold control; unfolding brings both back.
        screen.findViewById(R.id.zallanor_tv_fold).performClick();
        assertEquals(View.GONE, source.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.zallanor_tv_unfold).getVisibility());
        screen.findViewById(R.id.zallanor_tv_unfold).performClick();
        assertEquals(View.VISIBLE, source.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.zallanor_tv_fold).getVisibility());

        // Copy puts the current string into the feedback box and then hides itself.
        copy.performClick();
        assertEquals("Hello", text(screen, R.id.zallanor_et_feedback));
        assertEquals(View.GONE, copy.getVisibility());
    }

    @Test
    public void evaluateAllStringsPostsTheRating() throws Exception {
        initWith(V1, new JSONObject());
        reply(API.EVALUATE_ALL_STRINGS_URL, null);

        zallaNor.evaluateAllStrings();
        EvaluateAllActivity screen = open(EvaluateAllActivity.class);
        rate(screen, 2, "Good");
        JSONObject rating = body(API.EVALUATE_ALL_STRINGS_URL);
        assertEquals(2, rating.getInt("star"));
        assertEquals("Good", rating.getString("feedbackContent"));
        assertEquals("en", rating.getString("targetLanguage"));
        assertTrue(screen.isFinishing());

        // Opened a second time to check the other way out: the second view beside the title, once
        // tapped, finishes the screen.
        zallaNor.evaluateAllStrings();
        EvaluateAllActivity closed = open(EvaluateAllActivity.class);
        ((ViewGroup) closed.findViewById(R.id.zallanor_tv_title).getParent()).getChildAt(1).performClick();
        assertTrue(closed.isFinishing());
    }
}
