// Stand-in for the Facebook SDK's CallbackManager (com.facebook): routes activity results to the
// callbacks registered with it. The login stand-in answers without an activity round trip, so no
// result is ever pending and onActivityResult consumes nothing.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
