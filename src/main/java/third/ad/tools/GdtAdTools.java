/*
 * Wraps the NativeAD class. loadNativeAD requests ads and reports them to a GdtNativeCallback.
 * getNativeData hands one NativeADDataRef's title, description, icon and image to an AddAdView
 * together with a click listener, and that listener reports the click back through onAdClick.
 * appId and the placement ids are static fields, read at call time.
 */
package third.ad.tools;

import android.content.Context;
import android.view.View;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

/**
 * 广点通原生广告
 */
public class GdtAdTools {
	/** 广点通appId，由在线参数配置（AdConfigTools） */
	public static String appId = "";
	/** 默认广告位id，在线参数中配置了的以配置为准 */
	public static String adPosId = "home_caidan";
	/**
	 * Further placement ids passed as adId; the non-final ones can be reassigned at run time.
	 */
	public static String searchNativeId = "search_header";
	public static String searchListId = "search_list";
	public static String dishDetailAdId = "dish_detail";
	public static String caiDanListAdId = "caidan_list";
	public static String timeDishAdId = "time_dish";
	public static final String WEEK_DISH_AD_ID = "week_dish";
	public static final String USER_HISTORY_AD_ID = "user_history";
	public static final String FAV_AD_ID = "user_fav";

	public static GdtAdTools newInstance() {
		return new GdtAdTools();
	}

	/**
	 * 加载原生广告
	 * @param count 请求条数
	 */
	public void loadNativeAD(Context context, String adId, int count, final GdtNativeCallback callback) {
		// Each call builds a new NativeAD with the appId current at that moment. A failure passes
		// a null ref and a message, so code 3 becomes "no ad, code 3".
		new NativeAD(context, appId, adId, new NativeAD.NativeAdListener() {
			@Override
			public void onADLoaded(List<NativeADDataRef> list) {
				callback.onNativeLoad(list);
			}

			@Override
			public void onNoAD(int errorCode) {
				callback.onNativeFail(null, "no ad, code " + errorCode);
			}
		}).loadAD(count);
	}

	/**
	 * 取出广告内容交给 addAdView；给出的点击事件上报到 view（为 null 时为被点的 view）
	 */
	public void getNativeData(final View view, final NativeADDataRef ref, AddAdView addAdView) {
		addAdView.addAdView(ref.getTitle(), ref.getDesc(), ref.getIconUrl(), ref.getImgUrl(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdClick(ref, view != null ? view : v);
			}
		});
	}

	public void onAdClick(NativeADDataRef ref, View view) {
		ref.onClicked(view);
	}

	public interface GdtNativeCallback {
		void onNativeLoad(List<NativeADDataRef> list);

		void onNativeFail(NativeADDataRef ref, String error);

		void onADStatusChanged(NativeADDataRef ref);
	}

	/**
	 * A non-static inner class, so subclasses are created through a GdtAdTools instance.
	 */
	public abstract class AddAdView {
		public abstract void addAdView(String title, String desc, String iconUrl, String imgUrl, View.OnClickListener listener);
	}
}
