// Stand-in for the Blizzard mobile auth SDK (com.blizzard.mobile.auth), which no public registry serves: the callers' members only.
package com.blizzard.mobile.auth;

import android.content.Intent;

public class CallbackManager {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
