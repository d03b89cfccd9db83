/*
 * Lazily created shared instance. Its getScale reads only an image file's dimensions and returns a
 * power-of-two factor, of the kind BitmapFactory's inSampleSize and ImageUtils.getImgBinaryString
 * take, so that decoding stays within a byte budget.
 */
package cn.com.torvivex.conghuamobileoffcing.utils;

import android.graphics.BitmapFactory;

/**
 * 图片加载工具
 */
public class ImageLoader {

    private static ImageLoader instance;

    private ImageLoader() {
    }

    /**
     * The first, unlocked check skips the lock once an instance exists; the second check, inside
     * the lock, stops two threads that both saw null from each creating one.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 计算图片的缩放比例(2的幂),使按此比例解码后的图片不大于maxSize字节
     * @param path 图片路径
     * @param maxSize 最大字节数
     * @return 缩放比例
     */
    public int getScale(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: it fills outWidth and outHeight without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int scale = 1;
        //ARGB_8888每个像素4个字节
        while ((long) (width / scale) * (height / scale) * 4 > maxSize) {
            scale *= 2;
        }
        return scale;
    }
}
