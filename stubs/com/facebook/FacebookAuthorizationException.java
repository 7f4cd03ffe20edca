// Stand-in for the Facebook SDK's FacebookAuthorizationException (com.facebook): a login refused.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
