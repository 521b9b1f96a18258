/*
 * Runs the SDK's start-up and string lookup on top of LocalRepository. The constructor saves the
 * init configs and draws two random numbers in 0–9999 that decide, for this instance's lifetime,
 * whether sampling and overflow checks run. prepareGlobalTranslation posts the init request and
 * compares the cached file version with the server's. On a mismatch it downloads a whole file or a
 * patch list, applies patches to the base file, and saves the new version only after writing.
 * onDataRetrieved then loads MemoryManager and tells the listener on the UI thread. getStringById
 * records codes in zallaNorDBHelper, which uploadResultsToServer later sends and clears.
 */
package net.zallanor.logic.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zallanor.base.mvp.AbsPresenter;
import net.zallanor.base.mvp.IView;
import net.zallanor.base.net.AIHelpRequest;
import net.zallanor.base.net.callback.ReqCallback;
import net.zallanor.base.net.json.JsonHelper;
import net.zallanor.base.util.concurrent.ApiExecutorFactory;
import net.zallanor.common.API;
import net.zallanor.common.Const;
import net.zallanor.config.CheckOverflowConfig;
import net.zallanor.config.UserConfig;
import net.zallanor.data.model.InitEntity;
import net.zallanor.data.model.PatchEntity;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.logic.callback.OnTranslationPreparedListener;
import net.zallanor.logic.helper.DiffPatchHelper;
import net.zallanor.logic.helper.FloatWindowHelper;
import net.zallanor.utils.PageCodeMappingHelper;
import net.zallanor.logic.local.FileUtil;
import net.zallanor.logic.local.MemoryManager;
import net.zallanor.logic.repo.LocalRepository;
import net.zallanor.utils.ListUtil;
import net.zallanor.utils.LocaleUtil;
import net.zallanor.utils.TLog;
import net.zallanor.utils.diff_match_patch;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitPresenter extends AbsPresenter<IView, LocalRepository> {

    /**
     * Drawn once in the constructor from 0 to 9999. checkStringOverflow acts only when this is at
     * most Const.CHECKING_OVERFLOW_RATE_VALUE, so for example a rate value of 99 admits 100 of the
     * 10000 draws, about 1% of instances.
     */
    private int mCheckOverflowRandomCount;
    /**
     * Only enableEvaluateFunction sets this. Until then it is false, and getStringById stores no
     * evaluation statistics.
     */
    private boolean isEvaluateFunctionEnable;
    /**
     * Drawn once from 0 to 9999. Sampling in getStringById needs it to be at most
     * Const.SAMPLING_RATE_VALUE, so an instance is either always or never sampled.
     */
    private int mSampleRandomCount;
    /**
     * Stays null until a non-null listener is set; while null, onDataRetrieved skips the callback.
     */
    private OnTranslationPreparedListener mLoadingListener;

    public InitPresenter (Context context, String appKey, String language, boolean isInternationalizing,
            boolean isBuildDebug) {
        super(context);
        // The configs are saved on construction, before any other method can read them from the
        // repository.
        mRepo.saveInitConfigs(appKey, language, isInternationalizing, isBuildDebug);

        mSampleRandomCount = new Random().nextInt(10000);
        mCheckOverflowRandomCount = new Random().nextInt(10000);
    }

    /**
     * A null argument is ignored, so null cannot clear a listener that is already set.
     */
    public void setLoadingListener(OnTranslationPreparedListener loadingListener) {
        if (loadingListener != null) {
            mLoadingListener = loadingListener;
        }
    }

    /**
     * Requests the init info from the server. If the server's file version differs from the
     * cached one, the translation file (whole or as patches) is downloaded and saved; finally
     * the result is delivered to the registered {@link OnTranslationPreparedListener}.
     */
    public void prepareGlobalTranslation() {
        // Request translation data only on Android 5.0+ (API 21).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // isInternationalizing is true only when the current host URL equals the global one.
            // fileVersion sends the cached version with the request.
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("isInternationalizing", API.HOST_URL_GLOBAL.equals(API.HOST_URL));
                jsonObject.put("fileVersion", mRepo.getFileVersion());

                post(API.INIT_URL, jsonObject, new ReqCallback<InitEntity>() {
                    @Override
                    public void onReqSuccess(InitEntity initEntity) {
                        // A null entity returns before onDataRetrieved, so the listener is never
                        // told on this path.
                        if (initEntity == null) {
                            return;
                        }
                        TLog.e("zallaNor init request success.");

                        // The init data is saved before the version check, whichever branch
                        // follows.
                        mRepo.saveInitData(initEntity);

                        // Obtain version from SharedPreferences.
                        String cacheVersion =mRepo.getFileVersion();
                        // Obtained from network.
                        String requestedVersion = initEntity.getCurrentVersion();

                        TLog.e("Cached file version: " + cacheVersion
                                + ", requested file version: " + requestedVersion + ", isIncrement\uff1a" + initEntity.isIncrement());

                        // isIncrement true means the download is a patch list, so isBaseFile is
                        // its negation. When the versions are equal, success is reported at once,
                        // and the non-empty message still makes onDataRetrieved reload
                        // MemoryManager.
                        if (!cacheVersion.equals(requestedVersion)) {
                            requestDownloadFile(requestedVersion, !initEntity.isIncrement(), initEntity.getFilePath());
                        } else {
                            onDataRetrieved(true, "zallaNor init success.");
                        }
                    }

                    @Override
                    public boolean onFailure(int errorCode, String errorMsg) {
                        // A failure passes the server message with isSuccess false, so
                        // MemoryManager is not reloaded.
                        onDataRetrieved(false, errorMsg);
                        return super.onFailure(errorCode, errorMsg);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Below API 21 success is reported with an empty message. The empty message makes
            // onDataRetrieved skip the MemoryManager load and only notify the listener.
            onDataRetrieved(true, "");
        }

        // Upload gScore sampling data and overflow data, if any. Also for Android 4.x.
        uploadResultsToServer();
    }

    /**
     * Each table is cleared only after its own upload succeeds, so rows from a failed post remain
     * for a later call. An exception while building the sampling body also skips the overflow
     * upload, because both share one try.
     */
    private void uploadResultsToServer () {
        try {
            // Upload sampling statistic result.
            JSONArray samplingResult = zallaNorDBHelper.getInstance().getStatisticResult();
            if (samplingResult.length() > 0) {
                JSONObject jsonObject = new JSONObject();
                // The sampling batch is tagged with the language the helper stores and with the
                // current cached file version.
                jsonObject.put("lgAlias", zallaNorDBHelper.getInstance().getSamplingLanguage());
                jsonObject.put("publishVersion", mRepo.getFileVersion());
                jsonObject.put("strExposureList", samplingResult);

                post(API.UPLOADING_SAMPLING_RESULT_URL, jsonObject, new ReqCallback<InitEntity>() {
                    @Override
                    public void onReqSuccess(InitEntity initEntity) {
                        zallaNorDBHelper.getInstance().clearSamplingResultDatabase();
                    }
                });
            }

            // Upload overflow check result.
            JSONArray overflowResult = zallaNorDBHelper.getInstance().getOverflowResults();
            if (overflowResult.length() > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("stringList", overflowResult);
                // The device model is sent as unitType with the overflow list.
                jsonObject.put("unitType", Build.MODEL);

                post(API.UPLOADING_OVERFLOW_RESULT_URL, jsonObject, new ReqCallback<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        zallaNorDBHelper.getInstance().clearOverflowDatabase();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every path through this method ends in exactly one onDataRetrieved call: from the worker
     * thread, from onFailure, or from the empty-path branch.
     */
    private void requestDownloadFile(final String requestedVersion, final boolean isBaseFile,
            String filePath) {
        // With an empty path nothing is downloaded, and the listener hears failure.
        if (!TextUtils.isEmpty(filePath)) {
            // The downloaded body is handled on a newly started thread rather than on the
            // callback's thread, because it may write a file and apply patches.
            AIHelpRequest.getInstance().requestGetByAsync(filePath, null, new ReqCallback<String>() {
                @Override
                public void onReqSuccess(final String result) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A base file replaces the whole local file.
                            if (isBaseFile) {
                                // The version is saved only after the file is written. If the
                                // write does not finish, the old version stays cached and the next
                                // init downloads again.
                                FileUtil.writeFileToDisk(mContext,
                                        new ByteArrayInputStream(result.getBytes()));
                                TLog.e("Saved whole json to disk successfully.");

                                mRepo.saveFileVersion(requestedVersion);
                                onDataRetrieved(true, "zallaNor init success.");
                                return;
                            }

                            try {
                                // An empty patch list or an empty base file skips straight to the
                                // success report below, and the version is not saved.
                                List<PatchEntity> entities = JsonHelper.toJavaList(result, PatchEntity.class);

                                if (!ListUtil.isListEmpty(entities)) {
                                    diff_match_patch dmp = new diff_match_patch();
                                    String baseFileString = mRepo.getBaseFileContentString();
                                    if (!TextUtils.isEmpty(baseFileString)) {
                                        // Apply the real patches to the base file content.
                                        Object[] patchApplyResults = dmp.patch_apply(
                                                DiffPatchHelper.getRealPatches(entities), baseFileString);
                                        // patch_apply returns the patched text at index 0 and the
                                        // per-patch results at index 1. Only the latter decides
                                        // success.
                                        TLog.e(String.format("patch_apply isPatchSuccess %s", DiffPatchHelper.isPatchSuccess(patchApplyResults[1])));

                                        // A failed patch leaves both the file on disk and the
                                        // cached version untouched, so the next init asks again
                                        // with the old version.
                                        if (DiffPatchHelper.isPatchSuccess(patchApplyResults[1])) {
                                            FileUtil.writeFileToDisk(mContext,
                                                    new ByteArrayInputStream(
                                                            ((String) patchApplyResults[0]).getBytes()));

                                            // Only store to sp when patch is succeed.
                                            mRepo.saveFileVersion(requestedVersion);
                                            TLog.e("Successfully patched, and saved the new json to disk.");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A parse or patch exception is logged and control falls through
                                // to the success report.
                                e.printStackTrace();
                                TLog.e("applyPatch Exception " + e.toString());
                            }

                            // Reports success even if the patch failed; the previous version stays in use.
                            onDataRetrieved(true, "zallaNor init success.");
                        }
                    }).start();
                }

                // A download failure reports false with the error message.
                @Override
                public boolean onFailure(int errorCode, String errorMsg) {
                    onDataRetrieved(false, errorMsg);
                    return super.onFailure(errorCode, errorMsg);
                }
            });
        } else {
            // An empty or null path reports failure and includes the requested version in the
            // message.
            onDataRetrieved(false, "zallaNor init failed: no file path for version " + requestedVersion + ".");
        }
    }

    /**
     * Returns the raw string stored for the given code.
     */
    public String getStringInternal(String code) {
        // Unlike getStringById, this applies no formatting and records nothing.
        return mRepo.getStringById(code);
    }

    /**
     * Returns the string for the given code with its {n} placeholders replaced by the format args,
     * and records the code for page mapping and statistics.
     */
    public String getStringById(String tag, String code, String[] formatArgs) {
        // tag is used as the page id when the code is recorded below.
        String value = mRepo.getStringById(code);

        try {
            if (formatArgs != null) {
                // Only a single digit is matched, so only {0} to {9} can be filled; a longer
                // placeholder such as {10} is left unmatched.
                String pattern = "\\{[0-9]\\}";
                Pattern r = Pattern.compile(pattern);
                Matcher m = r.matcher(value);

                // Each placeholder takes the argument its digit names, and an argument's own text
                // is never replaced. For "{1} of {0}" with args ["a","b"], the result is "b of a";
                // a placeholder with no argument stays as is.
                StringBuffer formatted = new StringBuffer();
                while (m.find()) {
                    // The digit sits at index 1 of the match, for example "{3}" gives index 3.
                    int index = m.group().charAt(1) - '0';
                    // quoteReplacement keeps any $ or \ in an argument literal. "$0" puts the
                    // matched placeholder back unchanged.
                    m.appendReplacement(formatted, index < formatArgs.length
                            ? Matcher.quoteReplacement(formatArgs[index]) : "$0");
                }
                value = m.appendTail(formatted).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //关联code与页面id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Note: tag is pageId.
            FloatWindowHelper.getInstance().updateScreenshotPageId(tag);
            // On API 21+ the code is logged against the page and the floating window's page id is
            // updated.
            PageCodeMappingHelper.getInstance().logCode2Page(tag, code);

            // Sampling rows are stored with the flag false. They are written only when the toggle
            // is on, this instance's draw falls within the rate, and the repository's tags match.
            if (Const.TOGGLE_ENABLE_SAMPLING && mSampleRandomCount <= Const.SAMPLING_RATE_VALUE && mRepo.isTagMatched(Const.SAMPLING_TAGS)) {
                zallaNorDBHelper.getInstance().storeCodeRetrieved(false, code);
            }
        }

        // Statistic data for Evaluation function.
        if (isEvaluateFunctionEnable) {
            // Evaluation rows are stored with the flag true. Unlike sampling, this runs on every
            // API level.
            zallaNorDBHelper.getInstance().storeCodeRetrieved(true, code);
        }

        return value;
    }

    /**
     * A success with a non-empty message also queues an async load of all repository data into
     * MemoryManager. The listener callback is posted separately, so nothing here makes it wait for
     * that load.
     */
    private void onDataRetrieved(final boolean isSuccess, final String message) {
        if (isSuccess && !TextUtils.isEmpty(message)) {
            ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
                @Override
                public void run() {
                    MemoryManager.getInstance().prepareDataSet(mRepo.getAllData());
                }
            });
        }

        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingListener != null) {
                    mLoadingListener.onDataRetrieved(isSuccess, message);
                }
            }
        });
    }

    /**
     * Memory is cleared first so strings from the previous language are not served. The
     * target-language constant is then updated with the formatted language, and the whole init
     * flow runs again.
     */
    public void updateLanguage(String lan) {
        MemoryManager.getInstance().clear();
        mRepo.updateConst("Const.TARGET_LAN", LocaleUtil.getFormatLanguage(lan));
        prepareGlobalTranslation();
    }

    public void updateUserInfo(UserConfig config) {
        // A null config is replaced by a default-built one, so the repository always receives an
        // object.
        if (config == null) {
            config = new UserConfig.Builder().build();
        }

        mRepo.updateUserInfo(config);
    }

    public void takeScreenshot(Activity activity, String pageId) {
        // Screenshots are taken only on API 21+; below that this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PageCodeMappingHelper.getInstance().takeScreenshot(activity, pageId);
        }
    }

    public void showFloatingWindow(boolean enabledAutoGetScreenshot) {
        // Unlike takeScreenshot, this has no API-level check.
        FloatWindowHelper.getInstance().showFloatingWindow(mContext, enabledAutoGetScreenshot);
    }

    public void hideFloatingWindow() {
        FloatWindowHelper.getInstance().hideFloatingWindow();
    }

    public void checkStringOverflow(CheckOverflowConfig config) {
        // Only a release build checks for overflow; any other build only logs a message.
        if (Const.TOGGLE_ENABLE_OVERFLOW_CHECKING && Const.BUILD_TYPE_RELEASE.equals(Const.BUILD_TYPE)) {
            // Overflow means the measured size exceeds the design size in either dimension; for
            // example, a design width of 100 and a measured width of 120 counts. The config is
            // read only inside this gate.
            if (mCheckOverflowRandomCount <= Const.CHECKING_OVERFLOW_RATE_VALUE && mRepo.isTagMatched(Const.CHECKING_OVERFLOW_TAGS)) {
                boolean isWidthOverflow = config.getDesignWidth() < config.getMeasuredWidth();
                boolean isHeightOverflow = config.getDesignHeight() < config.getMeasuredHeight();

                if (isWidthOverflow || isHeightOverflow) {
                    TLog.e("zallaNor", "Overflow detected, isWidthOverflow: " + isWidthOverflow
                            + ", isHeightOverflow: " + isHeightOverflow);
                    // Cache overflow info.
                    zallaNorDBHelper.getInstance().storeOverflowInfo(config);
                }
            }
        } else {
            // Any build other than release, or a disabled toggle, only logs a message from string
            // resources.
            TLog.e(mContext.getString(net.zallanor.R.string.zallanor_evaluate_unable_in_debug));
        }
    }

    public void enableEvaluateFunction(boolean isEnabled) {
        // Only getStringById calls made after this one are affected.
        this.isEvaluateFunctionEnable = isEnabled;
    }

}
