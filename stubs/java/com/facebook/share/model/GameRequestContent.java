// Stand-in for the Facebook SDK's com.facebook.share.model.GameRequestContent.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Built content shares this Bundle, so later setters alter it; the SDK's builder copies the fields
 * at build.
 */
public final class GameRequestContent extends ShareContent {
    private final Bundle fields;

    private GameRequestContent(Bundle fields) {
        this.fields = fields;
    }

    @Override
    public Bundle toBundle() {
        return fields;
    }

    public static final class Builder {
        private final Bundle fields = new Bundle();

        public Builder setMessage(String message) {
            fields.putString("message", message);
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            fields.putStringArrayList("to", recipients == null ? null : new ArrayList<>(recipients));
            return this;
        }

        public Builder setData(String data) {
            fields.putString("data", data);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(fields);
        }
    }
}
