/*
 * Fluent builder around Glide. It collects a url, placeholder, error image, corner radius and
 * cache mode, and build turns them into a bitmap request for the url passed through
 * StringManager.getApiServerUrl. Callers must still hand the returned builder a target, because
 * build itself starts no load. Each setter returns the same instance, so settings made later on
 * that instance override earlier ones.
 */
package plug.basic;

import acore.tools.StringManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 图片加载：LoadImage.with(context).load(url).setPlaceholderId(..)...build()，
 * 地址为空时 build 返回 null
 */
public class LoadImage {
    private Context context;
    private String url;
    /**
     * 0 means not set, both for the two image ids and for the radius.
     */
    private int placeholderId = 0;
    private int errorId = 0;
    private int imageRound = 0;
    /**
     * Any non-empty value, not only "cache" or "long", turns on full disk caching in build.
     */
    private String saveType = "";

    private LoadImage(Context context) {
        this.context = context;
    }

    public static LoadImage with(Context context) {
        return new LoadImage(context);
    }

    public LoadImage load(String url) {
        this.url = url;
        return this;
    }

    public LoadImage setPlaceholderId(int placeholderId) {
        this.placeholderId = placeholderId;
        return this;
    }

    public LoadImage setErrorId(int errorId) {
        this.errorId = errorId;
        return this;
    }

    /** 圆角半径(px)，0为直角 */
    public LoadImage setImageRound(int imageRound) {
        this.imageRound = imageRound;
        return this;
    }

    /** 缓存方式："cache"、"long" 时原图和结果都存到磁盘缓存 */
    public LoadImage setSaveType(String saveType) {
        this.saveType = saveType;
        return this;
    }

    public BitmapRequestBuilder<GlideUrl, Bitmap> build() {
        if (TextUtils.isEmpty(url))
            return null;
        // asBitmap makes Glide decode to a Bitmap, which is the type RoundTransformation works on.
        BitmapRequestBuilder<GlideUrl, Bitmap> builder = Glide.with(context).load(new GlideUrl(StringManager.getApiServerUrl(url))).asBitmap();
        if (placeholderId != 0)
            builder.placeholder(placeholderId);
        if (errorId != 0)
            builder.error(errorId);
        if (!TextUtils.isEmpty(saveType))
            builder.diskCacheStrategy(DiskCacheStrategy.ALL);
        // A radius of 0 or below adds no transformation.
        if (imageRound > 0)
            builder.transform(new RoundTransformation(context, imageRound));
        return builder;
    }

    /** 圆角 */
    private static class RoundTransformation extends BitmapTransformation {
        private final int radius;

        RoundTransformation(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            // Takes a pooled bitmap of the source's size when one is free, and allocates one
            // otherwise; the output keeps the source size and ignores outWidth and outHeight.
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null)
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shader fills the round rect with source pixels, so only the corners outside the
            // rounded shape are left undrawn; CLAMP only matters at the edges.
            paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this id in the cache key, so each radius caches separately; a radius of 8
            // gives "round8".
            return "round" + radius;
        }
    }
}
