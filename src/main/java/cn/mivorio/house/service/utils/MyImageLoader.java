package cn.mivorio.house.service.utils;

import android.widget.ImageView;

import cn.mivorio.house.service.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows pictures from the network or from assets ("assets://…") through UniversalImageLoader.
 */
public class MyImageLoader {
    private static final DisplayImageOptions HEADER = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.head_icon).showImageForEmptyUri(R.mipmap.head_icon)
            .showImageOnFail(R.mipmap.head_icon).cacheInMemory(true).cacheOnDisk(true).build();

    public static void loader(ImageView imageView, String uri) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }

    /** An avatar: the default head while it loads, or when there is none. */
    public static void loaderHeader(ImageView imageView, String uri) {
        ImageLoader.getInstance().displayImage(uri, imageView, HEADER);
    }
}
