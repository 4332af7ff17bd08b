// Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent (with the title,
// description and image fields of the SDK versions that had them).
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareLinkContent extends ShareContent {
    private final Bundle fields;

    private ShareLinkContent(Bundle fields) {
        this.fields = fields;
    }

    @Override
    public Bundle toBundle() {
        return fields;
    }

    public static final class Builder {
        private final Bundle fields = new Bundle();

        public Builder setContentTitle(String title) {
            fields.putString("title", title);
            return this;
        }

        public Builder setContentDescription(String description) {
            fields.putString("description", description);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            fields.putString("link", url == null ? null : url.toString());
            return this;
        }

        public Builder setImageUrl(Uri url) {
            fields.putString("picture", url == null ? null : url.toString());
            return this;
        }

        /**
         * Built content shares this Bundle, so setter calls after build() alter it; the SDK's
         * builder copies the values when building.
         */
        public ShareLinkContent build() {
            return new ShareLinkContent(fields);
        }
    }
}
