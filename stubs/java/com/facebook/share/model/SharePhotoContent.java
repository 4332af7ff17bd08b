// Stand-in for the Facebook SDK's com.facebook.share.model.SharePhotoContent.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    @Override
    public Bundle toBundle() {
        Bundle fields = new Bundle();
        ArrayList<android.graphics.Bitmap> bitmaps = new ArrayList<>();
        for (SharePhoto photo : photos) {
            bitmaps.add(photo.bitmap);
        }
        fields.putParcelableArrayList("photos", bitmaps);
        return fields;
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        /**
         * A null photo is kept here, while the SDK's builder skips null photos.
         */
        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos);
        }
    }
}
