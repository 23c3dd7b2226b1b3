/*
 * Holds a locale mode and applies it to an app's resources. Mode -1 leaves the locale alone, mode
 * 0 reapplies the device's default language and country, and mode 1 forces language "ZH" with
 * country "CN". applyTo writes the chosen Locale into the configuration of both the given context
 * and its application context, and getLocaleTag gives the matching text tag.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleSetting {
    /**
     * One of -1, 0 or 1; fromMode turns any other value into 1.
     */
    private int mMode;
    private String mLanguage;
    private String mCountry;

    private LocaleSetting() {
        this(1, "ZH", "CN");
    }

    private LocaleSetting(int mode, String lang, String country) {
        mMode = mode;
        mLanguage = lang;
        mCountry = country;
    }

    /**
     * The default does nothing when applied and has an empty tag.
     */
    public static LocaleSetting createDefault() {
        return fromMode(-1);
    }

    public static LocaleSetting fromMode(int mode) {
        switch (mode) {
            case -1: {
                return new LocaleSetting(-1, null, null);
            }
            case 0: {
                return new LocaleSetting(0, null, null);
            }
            case 1:
            // Unknown modes fall through here, so fromMode(5) gives mode 1 with ZH and CN.
            default: {
                return new LocaleSetting();
            }
        }
    }

    /**
     * Joins with "-" when both parts are present, for example "ZH" and "CN" give "ZH-CN". It
     * returns the single non-empty part alone, or "" when both are empty.
     */
    private String joinLocale(String language, String country) {
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
            return language + "-" + country;
        } else if (!TextUtils.isEmpty(language)) {
            return language;
        } else if (!TextUtils.isEmpty(country)) {
            return country;
        } else {
            return "";
        }
    }

    private void applyLocale(Resources res, Locale locale) {
        Configuration cfg = res.getConfiguration();
        // setLocale is used above API 17; older versions assign the public locale field instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cfg.setLocale(locale);
        } else {
            cfg.locale = locale;
        }
        // The changed configuration takes effect only once it is written back through
        // updateConfiguration.
        res.updateConfiguration(cfg, res.getDisplayMetrics());
    }

    public void applyTo(Context context) {
        if (context != null) {
            if (-1 != mMode) {
                // Mode 0 reads the default Locale at call time, so it follows the device's current
                // setting.
                Locale locale = 0 == mMode ? new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry()) : new Locale(mLanguage, mCountry);
                applyLocale(context.getResources(), locale);
                // The application context's resources are updated too, so resources loaded through
                // it use the same locale.
                if (context.getApplicationContext() != null) {
                    applyLocale(context.getApplicationContext().getResources(), locale);
                }
            }
        }
    }

    public int getMode() {
        return mMode;
    }

    /** Part of session keys, so a locale change starts a fresh session. */
    public String getId() {
        return String.valueOf(mMode);
    }

    /** An auth app may have changed the process locale; applies this one again. */
    public void onAuthComplete(Context context) {
        applyTo(context);
    }

    public String getLocaleTag() {
        String language;
        String country;
        // For mode 0 the tag follows the current default, for example "en" and "US" give "en-US".
        if (0 == mMode) {
            language = Locale.getDefault().getLanguage();
            country = Locale.getDefault().getCountry();
        } else if (-1 == mMode) {
            return "";
        } else {
            language = mLanguage;
            country = mCountry;
        }
        return joinLocale(language, country);
    }
}
