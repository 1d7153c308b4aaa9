// Stand-in for the MoPub SDK (com.mopub), which no registry here serves. It loads no ad:
// the binder only keeps the layout and view ids.
package com.mopub.nativeads;

public final class ViewBinder {
    final int layoutId;

    /**
     * Only layoutId reaches the binder; the other view ids set on the Builder are dropped, while
     * the real binder keeps them to bind the ad's views.
     */
    private ViewBinder(Builder builder) {
        layoutId = builder.layoutId;
    }

    public static final class Builder {
        private final int layoutId;
        private int mainImageId;
        private int titleId;
        private int textId;
        private int privacyInformationIconImageId;
        private int callToActionId;
        private int sponsoredTextId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder mainImageId(int id) {
            mainImageId = id;
            return this;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder textId(int id) {
            textId = id;
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            privacyInformationIconImageId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder sponsoredTextId(int id) {
            sponsoredTextId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
