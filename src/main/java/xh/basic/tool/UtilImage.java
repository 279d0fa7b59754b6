/*
 * Sizes a bitmap for an ImageView, either by scaling the bitmap itself or by resizing the view's
 * layout params, and then sets it.
 */
package xh.basic.tool;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 图片工具
 */
public class UtilImage {

    /**
     * 把图片设置到ImageView
     * width、height 大于0时按其设置宽高，只给一边时另一边按图片比例；都为0时不改尺寸
     * zoom 为true时把图片缩放到该尺寸，否则改变ImageView的尺寸
     */
    public static void setImgViewByWH(ImageView imageView, Bitmap bitmap, int width, int height, boolean zoom) {
        if (width > 0 || height > 0) {
            if (width <= 0)
                width = bitmap.getWidth() * height / bitmap.getHeight();
            if (height <= 0)
                height = bitmap.getHeight() * width / bitmap.getWidth();
            if (zoom) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            } else {
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                if (lp == null)
                    lp = new ViewGroup.LayoutParams(width, height);
                lp.width = width;
                lp.height = height;
                imageView.setLayoutParams(lp);
            }
        }
        imageView.setImageBitmap(bitmap);
    }
}
