/*
 * Provides a RelativeLayout base for dish cards: it inflates a layout id into itself, then calls
 * the overridable initView hook so subclasses can find their child views. Subclasses override
 * setData to bind a string map, and they use setViewImage and setTextView for common binding.
 * Because initView runs inside this constructor, any subclass field assigned there must have no
 * initializer, since initializers run after the super constructor and would overwrite it.
 */
package amodule.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baotangshipu.R;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.animation.GlideAnimation;

import java.util.Map;

import plug.basic.LoadImage;
import plug.basic.SubBitmapTarget;

/**
 * 菜谱基础view
 */
public class DishBaseView extends RelativeLayout
{
	public Context context;
	public Map<String, String> data;
	/**
	 * Shown while an image loads and when loading fails.
	 */
	public int placeholderId = R.drawable.i_nopic;

	public DishBaseView(Context context, int layoutId)
	{
		super(context);
		init(context, layoutId);
	}

	public DishBaseView(Context context, AttributeSet attrs,
			int layoutId)
	{
		super(context, attrs);
		init(context, layoutId);
	}

	public DishBaseView(Context context, AttributeSet attrs, int defStyle,
			int layoutId)
	{
		super(context, attrs, defStyle);
		init(context, layoutId);
	}

	private void init(Context context, int layoutId)
	{
		this.context = context;
		LayoutInflater.from(context).inflate(layoutId, this, true);
		initView();
	}

	public void initView()
	{

	}

	public void setData(Map<String, String> data)
	{
		this.data = data;
	}


	/**
	 * Returns silently for a null URL or context; only URLs starting with "http" and at least 10
	 * characters long are loaded, other values just make the view visible.
	 */
	public void setViewImage(ImageView iv, String imgUrl) {
		if(imgUrl == null || context == null)
			return;
		iv.setVisibility(View.VISIBLE);
		if (imgUrl.indexOf("http") == 0&&imgUrl.length()>=10) {
			iv.setImageResource(placeholderId);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The URL tag lets the target drop a bitmap that arrives after the view was re-bound
			// to a different URL.
			iv.setTag(R.string.tag, imgUrl);
			BitmapRequestBuilder<GlideUrl, Bitmap> bit = LoadImage.with(context).load(imgUrl).setPlaceholderId(placeholderId).setErrorId(placeholderId)
					.setSaveType("cache").build();
			if(bit!=null)
				bit.into(getTarget(iv, imgUrl));
		}
	}

	public SubBitmapTarget getTarget(final ImageView imageView, final String url) {
		return new SubBitmapTarget() {
			@Override
			public void onResourceReady(Object o, GlideAnimation glideAnimation) {
				showBitmap((Bitmap)o,glideAnimation);
			}
			public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
				// Only applies the bitmap when the view's tag still equals the URL this load was
				// started for.
				if (imageView.getTag(R.string.tag).equals(url) && null != bitmap) {
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setImageBitmap(bitmap);
				}
			}
		};
	}


	/**
	 * 展示cms文本数据
	 *
	 */
	public void setTextView(String cmsData, TextView textView) {
		if (!TextUtils.isEmpty(cmsData)) {
			textView.setText(cmsData);
			textView.setVisibility(View.VISIBLE);
		} else
			textView.setVisibility(View.GONE);
	}

	/**
	 * Hook that subclasses override to free image memory.
	 */
	public void recycleView()
	{

	}

	/***
	 * 释放imageView占用的资源
	 * @param imageView
	 */
	public static void releaseImageViewResouce(ImageView imageView) {
		if (imageView == null) return;
		Drawable drawable = imageView.getDrawable();
		// After recycling, the view still holds the drawable, so it needs a new image before it
		// draws again; a recycled bitmap cannot be drawn.
		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
			Bitmap bmp = bmpDrawable.getBitmap();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}

}
