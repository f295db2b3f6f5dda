/*
 * Reads string and boolean settings from MobclickAgent's online config parameters, preferring a
 * channel-specific key over the plain one.
 */
package com.bratebex.manager.move.app.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.bratebex.manager.move.app.AppConfig;

public final class ConfigUtil
{
    
    public static boolean getBoolean(Context context, String key, boolean defaultValue)
    {
        String value = getString(context, key);

        if (TextUtils.isEmpty(value))
        {
            return defaultValue;
        }
        else
        {
            // Only the exact lowercase text "true" yields true; "TRUE" or "1" give false, not the
            // default.
            return "true".equals(value);
        }
    }

    public static String getString(Context context, String key)
    {
        // The first lookup uses AppConfig.channel, an underscore and the key; an empty result
        // falls back to the bare key, which may itself come back empty.
        String value = com.umeng.analytics.MobclickAgent.getConfigParams(context, AppConfig.channel + "_" + key);

        if (TextUtils.isEmpty(value))
        {
            value = com.umeng.analytics.MobclickAgent.getConfigParams(context, key);
        }

        return value;
    }

    public static String getStringOrDefault(Context context, String key, String defaultValue)
    {
        String value = getString(context, key);

        if (TextUtils.isEmpty(value))
        {
            return defaultValue;
        }
        else
        {
            return value;
        }
    }
}
