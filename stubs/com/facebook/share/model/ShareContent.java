// Stand-in for the Facebook SDK's com.facebook.share.model.ShareContent: the common type of the
// contents that ShareDialog.show accepts.
package com.facebook.share.model;

public abstract class ShareContent {

    ShareContent() {
    }
}
