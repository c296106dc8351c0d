// Stand-in for the Facebook SDK's com.facebook.CallbackManager: the activity's onActivityResult is
// handed to it, and it routes the result by request code to the callback that LoginManager or
// ShareDialog registered on it.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /**
     * Returns true when a callback was registered for requestCode and received the result.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
