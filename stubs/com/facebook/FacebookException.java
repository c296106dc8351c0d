// Stand-in for the Facebook SDK's com.facebook.FacebookException (an unchecked exception).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
