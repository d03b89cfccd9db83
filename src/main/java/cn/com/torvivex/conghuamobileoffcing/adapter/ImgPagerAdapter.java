/*
 * Pages through zoomable images in a ViewPager, creating one PhotoView per image path and loading
 * it with Glide. The page view itself is the key object returned from instantiateItem, and
 * isViewFromObject and destroyItem rely on that. Taps and long presses are forwarded to an
 * optional listener. Because every page reports POSITION_NONE, any data change rebuilds all pages.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 放大图片的pager的adapter
 *
 */

public class ImgPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<String> mImages = new ArrayList<>();
    /**
     * Optional; both click handlers check it for null, so it may be set or replaced at any time.
     */
    private PhotoViewLongClick photoViewLongClick;


    public interface PhotoViewLongClick {
        void onPhotoViewLongClick(int pos);
        void onPhotoViewClick();
    }

    public void setPhotoViewListener(PhotoViewLongClick listener) {
        photoViewLongClick = listener;
    }

    public ImgPagerAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<String> imgPaths) {
        // Keeps the caller's list object rather than a copy, so removeData and cleanData change
        // the caller's list too.
        mImages = imgPaths;
        notifyDataSetChanged();
    }
    public void removeData(int position) {
        // The index must be within the list or List.remove throws; the pages are then rebuilt with
        // shifted positions.
        mImages.remove(position);
        notifyDataSetChanged();
    }
    public void cleanData() {
        // setData stores whatever it is given, so the list may be null here; unlike the other
        // mutators, this method does not notify the pager.
        if(mImages!=null){
            mImages.clear();
        }
    }
    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged, so after removeData the pages and the positions captured in their
        // listeners match the new list.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        PhotoView photoView = new PhotoView(mContext);
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (photoViewLongClick != null) {
                    photoViewLongClick.onPhotoViewLongClick(position);
                }
                // Returning false leaves the long press unconsumed by this handler.
                return false;
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoViewLongClick != null) {
                    photoViewLongClick.onPhotoViewClick();
                }
            }
        });
        String imgPath = mImages.get(position);
        Glide.with(mContext).load(imgPath).into(photoView);
        // The view is both added to the container and returned as the page's key, which is what
        // the identity test in isViewFromObject expects.
        container.addView(photoView);
        return photoView;
    }
}
