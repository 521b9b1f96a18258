/*
 * Loads a native stub library, registers the Cocos2d-x callback, then runs init twice and waits on
 * a system property for the result of each run: true when the init path is answered, false once
 * that answer is removed.
 */
package net.zallanor;

import static org.junit.Assert.assertEquals;

import java.io.File;

import net.zallanor.common.API;
import net.zallanor.init.zallaNor;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The game's native callback hears the init result.
 */
public class Cocos2dxCallbackTest extends SdkTestBase {

    @Test
    public void theGamesNativeCallbackHearsTheInitResult() throws Exception {
        System.load(new File("target/native/libcocos2dxstub.so").getAbsolutePath());
        reply(API.INIT_URL, new JSONObject().put("currentVersion", ""));
        // Cleared first so that a value left by an earlier run cannot satisfy the wait.
        System.clearProperty("cocos2dx.translationPrepared");

        zallaNor.registerCocos2dxTranslationPreparedCallback();
        zallaNor.init(app, "key", "en", false);
        waitFor(() -> "true".equals(System.getProperty("cocos2dx.translationPrepared")));

        // With no answer for the init path, the second init fails, and the callback reports false.
        replies.remove(API.INIT_URL);
        zallaNor.init(app, "key", "en", false);
        waitFor(() -> "false".equals(System.getProperty("cocos2dx.translationPrepared")));
    }
}
