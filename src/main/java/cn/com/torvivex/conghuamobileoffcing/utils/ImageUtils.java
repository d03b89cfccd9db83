/*
 * Decodes an image file downsampled by the given factor, re-encodes it as JPEG at quality 100, and
 * returns the bytes as single-line Base64. If the file cannot be decoded, it returns an empty
 * string.
 */
package cn.com.torvivex.conghuamobileoffcing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 按缩放比例解码图片,压缩为JPEG后转为Base64字符串
     * @param path 图片路径
     * @param scale 缩放比例
     * @return Base64编码的图片
     */
    public static String getImgBinaryString(String path, int scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize keeps about one pixel in scale along each axis, so the pixel count drops by
        // scale squared.
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // Once the pixels are compressed into out they are no longer needed, so they are released
        // immediately.
        bitmap.recycle();
        // NO_WRAP keeps the whole encoding on one line, with no inserted line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
