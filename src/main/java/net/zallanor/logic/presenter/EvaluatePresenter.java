/*
 * Fetches a translated string by its code and sends users' star ratings and feedback to the
 * server, reporting results to the EvaluateActivity view. Each public method builds a JSON body
 * and posts it through the shared AIHelpRequest singleton. If building the body throws, the
 * exception is printed and no request is sent, so the view gets no call. The version sent with
 * each evaluation is read from mSp by getFileVersion.
 */
package net.zallanor.logic.presenter;

import android.content.Context;

import net.zallanor.base.mvp.AbsPresenter;
import net.zallanor.base.mvp.IRepository;
import net.zallanor.base.net.AIHelpRequest;
import net.zallanor.base.net.callback.ReqCallback;
import net.zallanor.common.API;
import net.zallanor.common.Const;
import net.zallanor.common.UserProfile;
import net.zallanor.data.model.EvaluateEntity;
import net.zallanor.ui.activity.EvaluateActivity;
import net.zallanor.utils.DeviceUuidFactory;

import org.json.JSONObject;

public class EvaluatePresenter extends AbsPresenter<EvaluateActivity, IRepository> {

    public EvaluatePresenter (Context context) {
        super(context);
    }

    /**
     * Get string content by gScore code submitted by user.
     *
     * @param code gScore code
     */
    public void getStringByCode(final String code) {
        try {
            final JSONObject params = new JSONObject();
            params.put("code", code);

            // No onFailure override is given, so on a failed request only the callback's default
            // failure handling runs and the view is not told.
            AIHelpRequest.getInstance().requestPostByJson(API.FIND_STRING_BY_CODE_URL, params, new ReqCallback<EvaluateEntity>() {
                @Override
                public void onReqSuccess(EvaluateEntity result) {
                    // A null entity reaches the view as an empty string, so onStringRetrieved
                    // never receives null from this method.
                    mView.onStringRetrieved(result != null ? result.getStringContent() : "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submit gScore evaluation for a specified gScore code.
     *
     * @param code              gScore code
     * @param evaluateContent   gScore evaluation content
     * @param star              star rating
     * @param feedbackContent   submitted user content
     */
    public void submitEvaluation(String code, String evaluateContent, int star, String feedbackContent) {
        try {
            final JSONObject params = new JSONObject();
            // Besides the rating itself, the body carries the version, target language, device id
            // and the user id and tags held in UserProfile. The code argument travels as stringId.
            params.put("publishVersion", getFileVersion());
            params.put("targetLanguage", Const.TARGET_LAN);
            params.put("stringId", code);
            params.put("stringContent", evaluateContent);
            params.put("star", star);
            params.put("feedbackContent", feedbackContent);
            params.put("deviceId", DeviceUuidFactory.id(mContext));
            params.put("userId", UserProfile.USER_ID);
            params.put("userTags", UserProfile.USER_TAG);

            // The reply text is ignored; a successful request is the only trigger for
            // onEvaluationSubmitted.
            AIHelpRequest.getInstance().requestPostByJson(API.EVALUATE_STRING_URL, params, new ReqCallback<String>() {
                @Override
                public void onReqSuccess(String result) {
                    mView.onEvaluationSubmitted();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submit gScore evaluation for all strings.
     *
     * @param star              star rating
     * @param feedbackContent   submitted user content
     */
    public void submitEvaluationForAll(int star, String feedbackContent) {
        try {
            final JSONObject params = new JSONObject();
            // The body matches submitEvaluation's except that stringId and stringContent are left
            // out, and it goes to a different URL.
            params.put("publishVersion", getFileVersion());
            params.put("targetLanguage", Const.TARGET_LAN);
            params.put("star", star);
            params.put("feedbackContent", feedbackContent);
            params.put("deviceId", DeviceUuidFactory.id(mContext));
            params.put("userId", UserProfile.USER_ID);
            params.put("userTags", UserProfile.USER_TAG);

            // Submit a gScore evaluation and don't care about the result returned.
            AIHelpRequest.getInstance().requestPostByJson(API.EVALUATE_ALL_STRINGS_URL, params, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up mSp with Const.TARGET_LAN as the key; both submit methods send the result as
     * publishVersion.
     */
    private String getFileVersion() {
        return mSp.getString(Const.TARGET_LAN);
    }

}
