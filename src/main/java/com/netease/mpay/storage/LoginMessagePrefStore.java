/*
 * A SharedPrefStore whose file name uses the login-message prefix resource; it adds no behavior.
 */
package com.netease.mpay.storage;

import android.content.Context;

import com.netease.mpay.R;

public class LoginMessagePrefStore extends SharedPrefStore {

    protected LoginMessagePrefStore(Context context, String storeName) {
        super(context, storeName, R.string.netease_mpay__login_message_shared_preference_file_key_prefix);
    }

}
