// Local replacement of banner 1.4's ImageLoader: only the members this app's banner loaders override.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Makes the view of one banner page and loads a banner item (any object) into it. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
