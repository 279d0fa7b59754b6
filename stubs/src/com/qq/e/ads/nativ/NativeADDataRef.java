// Stand-in for the GDT (Tencent) ad SDK's com.qq.e.ads.nativ.NativeADDataRef: one native ad as the loader returns it.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    /** 广告展示时调用（曝光上报） */
    void onExposured(View view);

    /** 广告被点击时调用（点击上报） */
    void onClicked(View view);
}
