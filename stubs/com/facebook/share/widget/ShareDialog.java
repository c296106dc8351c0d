// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog. As in the real flow, show
// starts the share screen for a result, and the host answers through the activity's
// onActivityResult, which FacebookService hands to the CallbackManager.
//
// Request:  startActivityForResult(new Intent("com.facebook.share.SHARE"), the request code given
//           to registerCallback (0xface + 1 = 64207 if none was given)),
//           extra "content_url" (String) for a ShareLinkContent,
//           extra "photos" (ArrayList<Bitmap>) for a SharePhotoContent.
// Answer:   RESULT_OK, with optional String extra "post_id" -> onSuccess(Sharer.Result(post_id));
//           RESULT_CANCELED -> onCancel; any other result code -> onError.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {

    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final String EXTRA_CONTENT_URL = "content_url";
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_POST_ID = "post_id";

    private final Activity activity;
    private int requestCode = 0xface + 1;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * A CallbackManager not made by Factory.create fails the cast below with ClassCastException,
     * where the Facebook SDK throws a FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback,
                                 int requestCode) {
        this.requestCode = requestCode;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode,
                (resultCode, data) -> onShareResult(resultCode, data, callback));
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra(EXTRA_CONTENT_URL, link.getContentUrl() == null ? null : link.getContentUrl().toString());
        } else if (content instanceof SharePhotoContent) {
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                bitmaps.add(photo.getBitmap());
            }
            intent.putParcelableArrayListExtra(EXTRA_PHOTOS, bitmaps);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private static void onShareResult(int resultCode, Intent data, FacebookCallback<Sharer.Result> callback) {
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Facebook share failed, resultCode=" + resultCode));
        }
    }
}
