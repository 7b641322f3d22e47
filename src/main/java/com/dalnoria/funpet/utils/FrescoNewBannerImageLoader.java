/*
 * Banner loading for BannerItem entries. Every URL goes through showResizeImg at the constructor's
 * width and height, with no local-file branch. createImageView supplies a FIT_XY SimpleDraweeView,
 * which displayImage casts back before loading.
 */
package com.dalnoria.funpet.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalnoria.funpet.homepage.entity.BannerItem;
import com.youth.banner.loader.ImageLoader;

public class FrescoNewBannerImageLoader extends ImageLoader {

    private int imageWidth;
    private int imageHeight;

    public FrescoNewBannerImageLoader( int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        SimpleDraweeView draweeView = ((SimpleDraweeView) imageView);
        // A path that is not a BannerItem, or an imageView not made by createImageView, throws
        // ClassCastException.
        BannerItem bean = (BannerItem) path;
        ImageUtilsKt.showResizeImg(Uri.parse(bean.getImageUrl()), draweeView,imageWidth,imageHeight);
    }

    @Override
    public ImageView createImageView(Context context) {
        SimpleDraweeView draweeView = new SimpleDraweeView(context);
        // FIT_XY stretches the image to the view's exact bounds and ignores aspect ratio, so
        // images of any proportion fill the page without gaps.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                .build();
        draweeView.setHierarchy(hierarchy);
        return draweeView;
    }
}
