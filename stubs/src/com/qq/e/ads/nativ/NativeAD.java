// Stand-in for the GDT (Tencent) ad SDK's native ad loader com.qq.e.ads.nativ.NativeAD.
// No network: loadAD(count) answers on the main thread with count ads, each with a title
// (no description, icon or image); exposure and click reports are only logged.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
    /** 广告位id为空 */
    public static final int ERROR_NO_POS_ID = 1;

    private String appId;
    private String posId;
    private NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(ERROR_NO_POS_ID);
                    return;
                }
                List<NativeADDataRef> list = new ArrayList<>();
                for (int i = 1; i <= count; i++) {
                    list.add(new AdData("广告" + i));
                }
                listener.onADLoaded(list);
            }
        });
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int errorCode);
    }

    private class AdData implements NativeADDataRef {
        private String title;

        AdData(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return "";
        }

        public String getIconUrl() {
            return "";
        }

        public String getImgUrl() {
            return "";
        }

        public void onExposured(View view) {
            Log.i("NativeAD", "exposure " + appId + "/" + posId + ": " + title);
        }

        public void onClicked(View view) {
            Log.i("NativeAD", "click " + appId + "/" + posId + ": " + title);
        }
    }
}
