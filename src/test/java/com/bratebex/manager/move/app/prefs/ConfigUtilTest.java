/*
 * Checks the channel set in AppConfig and the order in which ConfigUtil looks up keys in
 * MobclickAgent's config preferences: the channel-prefixed key, then the plain key, then the
 * default.
 */
package com.bratebex.manager.move.app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bratebex.manager.move.app.AppConfig;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilTest {

    @Test
    public void channelFromManifestThenChannelKeyBeforePlainKeyThenDefault() {
        Context context = RuntimeEnvironment.getApplication();
        // official is the prefix tried first in the lookups below.
        assertEquals("official", AppConfig.channel);

        context.getSharedPreferences(MobclickAgent.CONFIG_FILE, Context.MODE_PRIVATE).edit()
                .putString("official_ads_closeable", "true")
                .putString("ads_closeable", "false")
                .putString("ads_enabled", "false")
                .commit();
        // official_ads_closeable (true) wins over ads_closeable (false).
        assertTrue(ConfigUtil.getBoolean(context, "ads_closeable", false));
        // With no official_ads_enabled, the plain ads_enabled value of false replaces the default
        // of true.
        assertFalse(ConfigUtil.getBoolean(context, "ads_enabled", true));
        // Neither form of the key is stored, so the given default comes back; the next line checks
        // the same for a boolean.
        assertEquals("fallback", ConfigUtil.getStringOrDefault(context, "root_now_url", "fallback"));
        assertTrue(ConfigUtil.getBoolean(context, "ads_popup_enabled", true));
    }
}
