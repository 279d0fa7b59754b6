/*
 * Small UI helpers: debug logging through LogManager under XHConf.logTag, short toasts, dimension
 * and color lookups from resources, Glide image loading through LoadImage with a shared
 * placeholder, and opening this app's page in an app market.
 */
package acore.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import com.baotangshipu.R;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;

import plug.basic.LoadImage;
import plug.basic.XHConf;

/**
 * 常用工具
 */
public class Tools {

    public static void showLog(String msg) {
        LogManager.print(XHConf.logTag, "d", msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** dimen 资源的像素值 */
    public static int getDimen(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    /** 颜色资源转为 #AARRGGBB */
    public static String getColorStr(Context context, int id) {
        // %08X prints the ARGB int as eight uppercase hex digits with alpha first; the negative
        // int of an opaque color formats by its bits, so opaque white gives "#FFFFFFFF".
        return String.format("#%08X", context.getResources().getColor(id));
    }

    /** 加载网络图片到ImageView */
    public static void setImage(Context context, ImageView imageView, String url) {
        // The same i_nopic drawable shows while loading and on error; a null builder means nothing
        // is loaded.
        BitmapRequestBuilder<GlideUrl, Bitmap> builder = LoadImage.with(context).load(url)
                .setPlaceholderId(R.drawable.i_nopic).setErrorId(R.drawable.i_nopic).build();
        if (builder != null)
            builder.into(imageView);
    }

    /** 打开应用市场中本应用的页面(好评) */
    public static void goPing(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a non-activity context start the market page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            showToast(context, "没有找到应用市场");
        }
    }
}
