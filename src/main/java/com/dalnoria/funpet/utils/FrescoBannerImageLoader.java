/*
 * Banner image loader that builds Fresco drawee views stretched to fill the page and fills them
 * from BannerBean items. The banner library calls createImageView to make each page view, then
 * calls displayImage with that view and the page's item. Local items are set directly from their
 * URI string. Remote items go through showResizeImg at the width and height fixed at construction.
 */
package com.dalnoria.funpet.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalnoria.funpet.homepage.entity.BannerBean;
import com.youth.banner.loader.ImageLoader;

public class FrescoBannerImageLoader extends ImageLoader {

    /**
     * Target size in pixels handed to showResizeImg for remote images; local images ignore it.
     */
    private int imageWidth;
    private int imageHeight;

    public FrescoBannerImageLoader( int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Both casts hold only because createImageView returns a SimpleDraweeView and the banner
        // is fed BannerBean items; anything else throws ClassCastException.
        SimpleDraweeView draweeView = ((SimpleDraweeView) imageView);
        BannerBean bean = (BannerBean) path;
        if (bean.isLocal()) {
            draweeView.setImageURI(bean.getBanner_image_url());
        } else {
            ImageUtilsKt.showResizeImg(Uri.parse(bean.getBanner_image_url()), draweeView,imageWidth,imageHeight);
        }
    }

    @Override
    public ImageView createImageView(Context context) {
        SimpleDraweeView draweeView = new SimpleDraweeView(context);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                .build();
        draweeView.setHierarchy(hierarchy);
        return draweeView;
    }
}
