// Stand-in for Google Mobile Ads' banner view: an empty view usable from layout XML. No ad
// service can be reached here, so a loaded request never brings an ad and the banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
