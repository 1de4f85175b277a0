package net.lantavel.utils.social.share;

import android.content.Context;
import android.content.Intent;
import android.sdk.iclarity.co.uk.sdk.api.models.GenericAction;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.lantavel.R;
import net.lantavel.iClarityApi.IClarityApiClient;

/**
 * Shares a text through the apps that take one (ACTION_SEND chooser) and reports the share as its
 * generic action. The text is made of parts in the order given to ShareBuilder.parts: TITLE,
 * DESCRIPTION, MAIN_URL, and MORE_INFO (the more-info URL format filled in with the app's package
 * name: where to get the app); empty parts are left out.
 */
public class CommonShare {
    /**
     * These are indexes into mParts, which has four slots, and the values parts() accepts. They
     * must stay 0..3.
     */
    public static final int TITLE = 0;
    public static final int DESCRIPTION = 1;
    public static final int MAIN_URL = 2;
    public static final int MORE_INFO = 3;

    private final Context mContext;
    private final String[] mParts = new String[4];
    private final int[] mOrder;
    private final GenericAction mGenericAction;

    private CommonShare(ShareBuilder builder) {
        mContext = builder.mContext;
        mParts[TITLE] = builder.mTitle;
        mParts[DESCRIPTION] = builder.mDescription;
        mParts[MAIN_URL] = builder.mMainUrl;
        // The single %s takes the package name, so "x/%s" gives "x/" followed by that name.
        // Without a format there is no MORE_INFO text.
        mParts[MORE_INFO] = builder.mMoreInfoUrlFormat == null ? null
                : String.format(builder.mMoreInfoUrlFormat, mContext.getPackageName());
        // The builder's array is used as given. An index listed twice appears twice, and one
        // outside 0..3 throws in share().
        mOrder = builder.mParts;
        mGenericAction = builder.mGenericAction;
    }

    public void share() {
        List<String> texts = new ArrayList<>();
        for (int part : mOrder) {
            // Null and empty parts are both left out.
            if (!TextUtils.isEmpty(mParts[part])) {
                texts.add(mParts[part]);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject is always the title, even when parts() leaves TITLE out of the text.
        intent.putExtra(Intent.EXTRA_SUBJECT, mParts[TITLE]);
        // Parts are separated by a blank line.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n\n", texts));
        mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share)));

        // Reported as soon as the chooser opens, whether or not the user completes the share.
        if (mGenericAction != null) {
            IClarityApiClient.getInstanceForApplication(mContext).sendGenericAction(mGenericAction, null, null);
        }
    }

    public static class ShareBuilder {
        private Context mContext;
        private String mTitle;
        private String mDescription;
        private String mMainUrl;
        private String mMoreInfoUrlFormat;
        /**
         * By default all four parts are included, in index order.
         */
        private int[] mParts = {TITLE, DESCRIPTION, MAIN_URL, MORE_INFO};
        private GenericAction mGenericAction;

        public ShareBuilder withContext(Context context) {
            mContext = context;
            return this;
        }

        public ShareBuilder title(String title) {
            mTitle = title;
            return this;
        }

        public ShareBuilder description(String description) {
            mDescription = description;
            return this;
        }

        public ShareBuilder mainUrl(String mainUrl) {
            mMainUrl = mainUrl;
            return this;
        }

        /**
         * A format with one %s, filled in with the app's package name.
         */
        public ShareBuilder moreInfoUrlFormat(String moreInfoUrlFormat) {
            mMoreInfoUrlFormat = moreInfoUrlFormat;
            return this;
        }

        public ShareBuilder parts(int... parts) {
            mParts = parts;
            return this;
        }

        public ShareBuilder genericAction(GenericAction genericAction) {
            mGenericAction = genericAction;
            return this;
        }

        /**
         * A context is needed: build() uses it when a more-info format is set, and share() always
         * uses it.
         */
        public CommonShare build() {
            return new CommonShare(this);
        }
    }
}
