/*
 * Moves screen parameters between an object and Intent extras, keying every extra by the string
 * that IntentExtraKey.ordinalText gives. The Intent constructor and the static getters read extras
 * back. toBundle writes the shared game id, user type and config, then calls the fillBundle hook
 * so that subclasses add their own fields, which their own Intent constructors read. Missing int
 * and long extras come back as -1 and missing booleans as false, and subclasses treat these values
 * as "absent".
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayConfig;

import java.io.Serializable;
import java.util.ArrayList;

public class IntentData {

    private CommonData commonData;

    public IntentData(CommonData commonData) {
        // Builds a fresh CommonData, so later reassignment of fields on either side doesn't carry
        // across; the MpayConfig object itself is still shared.
        this.commonData = new CommonData(commonData.gameId, commonData.userType, commonData.mpayConfig);
    }

    public IntentData(Intent intent) {
        this.commonData = new CommonData(
                getString(intent, IntentExtraKey.GAME_ID),
                getString(intent, IntentExtraKey.USER_TYPE),
                (MpayConfig) getSerializable(intent, IntentExtraKey.MPAY_CONFIG));
    }

    /**
     * A null activity is stored as -1, which getActivityClass reads back as null.
     */
    public static void putActivityClass(Intent intent, ActivityLauncher.ActivityName activityClass) {
        if (intent != null) {
            intent.putExtra(IntentExtraKey.ACTIVITY_CLASS.ordinalText(), activityClass != null ? activityClass.ordinal() : -1);
        }
    }

    public static ActivityLauncher.ActivityName getActivityClass(Intent intent) {
        ActivityLauncher.ActivityName activityClass = null;
        int activityClassInt = -1;
        try {
            // A missing extra gives -1 and is skipped. A stored ordinal past the end of
            // ActivityName throws ArrayIndexOutOfBoundsException, which the catch turns into null.
            if ((activityClassInt = getInt(intent, IntentExtraKey.ACTIVITY_CLASS)) >= 0) {
                activityClass = ActivityLauncher.ActivityName.values()[activityClassInt];
            }
        } catch (Exception e) {
        }
        return activityClass;
    }

    public static void putParcelableArrayList(Bundle bundle, IntentExtraKey keyNumber, ArrayList<? extends Parcelable> value) {
        bundle.putParcelableArrayList(keyNumber.ordinalText(), value);
    }

    public static void putBoolean(Bundle bundle, IntentExtraKey keyNumber, boolean value) {
        bundle.putBoolean(keyNumber.ordinalText(), value);
    }

    public static void putParcelable(Bundle bundle, IntentExtraKey keyNumber, Parcelable value) {
        bundle.putParcelable(keyNumber.ordinalText(), value);
    }

    public static void putSerializable(Bundle bundle, IntentExtraKey keyNumber, Serializable value) {
        bundle.putSerializable(keyNumber.ordinalText(), value);
    }

    public static void putInt(Bundle bundle, IntentExtraKey keyNumber, int value) {
        bundle.putInt(keyNumber.ordinalText(), value);
    }

    public static void putLong(Bundle bundle, IntentExtraKey keyNumber, long value) {
        bundle.putLong(keyNumber.ordinalText(), value);
    }

    public static void putString(Bundle bundle, IntentExtraKey keyNumber, String value) {
        bundle.putString(keyNumber.ordinalText(), value);
    }

    public static String getString(Intent intent, IntentExtraKey keyNumber) {
        return intent.getStringExtra(keyNumber.ordinalText());
    }

    /**
     * Returns -1 when the extra is missing, so a stored -1 can't be told apart from a missing
     * value.
     */
    public static int getInt(Intent intent, IntentExtraKey keyNumber) {
        return intent.getIntExtra(keyNumber.ordinalText(), -1);
    }

    public static long getLong(Intent intent, IntentExtraKey keyNumber) {
        return intent.getLongExtra(keyNumber.ordinalText(), -1L);
    }

    public static String getStringOrDefault(Intent intent, IntentExtraKey keyNumber, String defaultValue) {
        String value = intent.getStringExtra(keyNumber.ordinalText());
        return value != null ? value : defaultValue;
    }

    /**
     * The cast is unchecked, so a stored value of the wrong type fails with ClassCastException
     * where the caller assigns the result, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T getSerializable(Intent intent, IntentExtraKey keyNumber) {
        return (T) intent.getSerializableExtra(keyNumber.ordinalText());
    }

    public static <T extends Parcelable> T getParcelable(Intent intent, IntentExtraKey keyNumber) {
        return intent.getParcelableExtra(keyNumber.ordinalText());
    }

    public static boolean getBooleanExtra(Intent intent, IntentExtraKey keyNumber) {
        return intent.getBooleanExtra(keyNumber.ordinalText(), false);
    }

    public static ArrayList<? extends Parcelable> getParcelableArrayList(Intent intent, IntentExtraKey keyNumber) {
        return intent.getParcelableArrayListExtra(keyNumber.ordinalText());
    }

    public String getGameId() {
        return commonData.gameId;
    }

    public String getUserType() {
        return commonData.userType;
    }

    public MpayConfig getMpayConfig() {
        return commonData.mpayConfig;
    }

    public CommonData getCommonData() {
        return commonData;
    }

    /**
     * Hook for subclasses; the base writes nothing beyond the common fields that toBundle has
     * already put.
     */
    protected void fillBundle(Bundle bundle) {
    }

    /**
     * Produces the extras that a subclass's Intent constructor later parses; the common keys go in
     * before fillBundle runs.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        // fill with common data.
        putString(bundle, IntentExtraKey.GAME_ID, commonData.gameId);
        putString(bundle, IntentExtraKey.USER_TYPE, commonData.userType);
        putSerializable(bundle, IntentExtraKey.MPAY_CONFIG, commonData.mpayConfig);

        // let sub class to override this to fill right data.
        fillBundle(bundle);
        return bundle;
    }

    /**
     * Fields shared by every screen. The constructor replaces a null config with a default
     * MpayConfig, so mpayConfig is non-null right after construction.
     */
    static public class CommonData {
        public String gameId;
        public String userType;
        public MpayConfig mpayConfig;

        public CommonData(String gameId, String userType, MpayConfig mpayConfig) {
            this.gameId = gameId;
            this.userType = userType;
            this.mpayConfig = mpayConfig != null ? mpayConfig : new MpayConfig();
        }
    }
}
