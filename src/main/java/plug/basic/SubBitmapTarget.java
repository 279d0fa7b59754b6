package plug.basic;

import com.bumptech.glide.request.target.SimpleTarget;

/**
 * LoadImage 的图片回调；子类实现 onResourceReady(Object resource, GlideAnimation glideAnimation)，resource 为 Bitmap
 */
@SuppressWarnings("rawtypes")
public abstract class SubBitmapTarget extends SimpleTarget {
}
