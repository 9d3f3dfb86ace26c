// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): share() keeps the params and reports onComplete on the main thread; nothing leaves the machine.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    public static class ShareParams {

        private String mTitle;
        private String mTitleUrl;
        private String mText;
        private String mImagePath;
        private String mUrl;
        private String mSite;
        private String mSiteUrl;
        private int mShareType;

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitleUrl(String titleUrl) {
            mTitleUrl = titleUrl;
        }

        public String getTitleUrl() {
            return mTitleUrl;
        }

        public void setText(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }

        public void setImagePath(String imagePath) {
            mImagePath = imagePath;
        }

        public String getImagePath() {
            return mImagePath;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setSite(String site) {
            mSite = site;
        }

        public String getSite() {
            return mSite;
        }

        public void setSiteUrl(String siteUrl) {
            mSiteUrl = siteUrl;
        }

        public String getSiteUrl() {
            return mSiteUrl;
        }

        public void setShareType(int shareType) {
            mShareType = shareType;
        }

        public int getShareType() {
            return mShareType;
        }
    }

    private final String mName;
    private PlatformActionListener mListener;
    private ShareParams mSharedParams;

    protected Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Unlike the real SDK, which hands the params to the platform and may report an error or a
     * cancel, this stub never checks the params and always posts onComplete with an empty result
     * map, never onError or onCancel.
     */
    public void share(ShareParams params) {
        mSharedParams = params;
        final PlatformActionListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }
}
