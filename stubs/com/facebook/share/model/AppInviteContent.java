// Stand-in for the app invite content of the Facebook sharing SDK, which needs the Facebook app
// and its servers and is not served from a registry here. It holds the app link that
// AppInviteDialog shares, and the preview image the caller sets.
package com.facebook.share.model;

public final class AppInviteContent {

    private final String applinkUrl;
    private final String previewImageUrl;

    private AppInviteContent(Builder builder) {
        applinkUrl = builder.applinkUrl;
        previewImageUrl = builder.previewImageUrl;
    }

    public String getApplinkUrl() {
        return applinkUrl;
    }

    @Override
    public String toString() {
        return "AppInviteContent{applinkUrl=" + applinkUrl + ", previewImageUrl=" + previewImageUrl + "}";
    }

    public static final class Builder {

        private String applinkUrl;
        private String previewImageUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            this.previewImageUrl = previewImageUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
