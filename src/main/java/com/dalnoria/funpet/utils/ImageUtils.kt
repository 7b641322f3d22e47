/*
 * Wraps the Fresco image pipeline to load local files, GIFs and resized network images into a
 * SimpleDraweeView, to evict or clear its caches, and to fetch decoded Bitmaps outside any view.
 * The view loaders each build an ImageRequest and attach it to a new controller that reuses the
 * view's previous one. Some of them also resize the view's layout once the final image arrives.
 * getFrescoMainFile first tries Fresco's main disk cache for a URL and then falls back to
 * downloadBitmap. That function fetches over a plain HttpURLConnection and decodes synchronously,
 * so those calls block the calling thread.
 */
package com.dalnoria.funpet.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Animatable
import android.net.Uri
import android.text.TextUtils
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.common.RotationOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.dalnoria.funpet.R
import java.io.BufferedInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

//////////////////////////////////////////////////////////////////////
////////////////////////////frescos set function////////////////////
////////////////////////////////////////////////////////////////////
/**
 * 加载本地图片文件
 * @param draweeView
 */

fun loadFile(draweeView: SimpleDraweeView, filePath: String, reqWidth: Int, reqHeight: Int) {

    // The file URI is built from the raw path, so filePath must be a local file path. autoRotate
    // applies the image's orientation metadata, and ResizeOptions lets the decoder downsample
    // toward reqWidth by reqHeight.
    val request: ImageRequest = ImageRequestBuilder
            .newBuilderWithSource(Uri.Builder().scheme("file").path(filePath).build())
            .setRotationOptions(RotationOptions.autoRotate())
            .setLocalThumbnailPreviewsEnabled(true)
            .setResizeOptions(ResizeOptions(reqWidth, reqHeight))
            .build()

    // Passing the view's current controller lets Fresco reuse it rather than building one from
    // scratch.
    draweeView.controller = Fresco
            .newDraweeControllerBuilder()
            .setImageRequest(request)
            .setAutoPlayAnimations(true)
            .setOldController(draweeView.controller)
            .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, anim: Animatable?) {
                    // With no image info there is nothing to size against, so the layout is left
                    // as it is.
                    if (imageInfo == null) {
                        return
                    }
                    // The view is forced to exactly the requested size, whatever the decoded
                    // image's aspect ratio.
                    val params = draweeView.layoutParams
                    params.width = reqWidth
                    params.height = reqHeight
                    draweeView.requestLayout()
                }
            })
            .build()
}

/**
 * This is the same request as the sized overload but without ResizeOptions. The image decodes at
 * full resolution, the view keeps its current layout params, and only a relayout is requested.
 */
fun loadFile(draweeView: SimpleDraweeView, filePath: String) {

    val request: ImageRequest = ImageRequestBuilder
            .newBuilderWithSource(Uri.Builder().scheme("file").path(filePath).build())
            .setRotationOptions(RotationOptions.autoRotate())
            .setLocalThumbnailPreviewsEnabled(true)
            .build()

    draweeView.controller = Fresco
            .newDraweeControllerBuilder()
            .setImageRequest(request)
            .setAutoPlayAnimations(true)
            .setOldController(draweeView.controller)
            .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, anim: Animatable?) {
                    if (imageInfo == null) {
                        return
                    }
                    draweeView.requestLayout()
                }
            })
            .build()
}


fun showResizeImg(uri: Uri, draweeView: SimpleDraweeView?, width: Int, height: Int) {
    // A null view returns without starting any load.
    if (draweeView == null) {
        return
    }
    // An IllegalArgumentException thrown while building the request or controller is swallowed,
    // and the view keeps whatever it showed before.
    try {
        // Progressive rendering lets lower-quality passes of a progressive JPEG show while the
        // rest is still loading.
        val request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .setResizeOptions(ResizeOptions(width, height))
                .build()
        draweeView.controller = Fresco
                .newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .setOldController(draweeView.controller)
                .setControllerListener(BaseControllerListener<ImageInfo>())
                .build()
    } catch (ex: IllegalArgumentException) {

    }
}

fun showGifImage(draweeView: SimpleDraweeView, filePath: String, reqWidth: Int, reqHeight: Int) {

    val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(filePath))
            .setRotationOptions(RotationOptions.autoRotate())
            .setLocalThumbnailPreviewsEnabled(true)
            .setResizeOptions(ResizeOptions(reqWidth, reqHeight))
            .build()

    draweeView.controller = Fresco
            .newDraweeControllerBuilder()
            .setImageRequest(request)
            .setAutoPlayAnimations(true)
            .setOldController(draweeView.controller)
            .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, anim: Animatable?) {
                    if (imageInfo == null) {
                        return
                    }

                    val params = draweeView.layoutParams
                    params.width = reqWidth
                    params.height = reqHeight
                    draweeView.requestLayout()
                }
            })
            .build()
}

/**
 * 清除单个缓存
 */
fun clearSingleCache(uri: Uri) {
    // Removes the entries for this URI from Fresco's memory and disk caches, so the next load
    // fetches it again.
    Fresco.getImagePipeline().evictFromCache(uri)
}

/**
 * 清除所有缓存
 */
fun clearFrescoDiskCaches() {
    // Only the disk caches are cleared, and decoded images held in memory stay available.
    Fresco.getImagePipeline().clearDiskCaches()
}

/**
 * bitmap 的模糊处理
 */
fun downloadUrlBlur(context: Context, url: String, iterations: Int, blurRadius: Int, subscriber: BaseBitmapDataSubscriber) {
    try {
        val imagePipeline = Fresco.getImagePipeline()
        // The decoded bitmap is blurred by running a box blur iterations times with radius
        // blurRadius. More iterations give a smoother blur at higher cost.
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(IterativeBoxBlurPostProcessor(iterations, blurRadius))
                .setProgressiveRenderingEnabled(true)
                .build()
        val dataSource = imagePipeline.fetchDecodedImage(request, context)
        // With CallerThreadExecutor the subscriber's callbacks run on whichever thread delivers
        // the result, so UI work inside the subscriber must be posted to the main thread.
        dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance())
    } catch (e: Exception) {
        // If building or fetching throws, the error is only printed and the subscriber is never
        // called.
        e.printStackTrace()
    }

}

//////////////////////////fresco//////////////////////////////////////////////////////////////

@Throws(IOException::class)
fun getFrescoMainFile(url: String): Bitmap? {
    var bitmap: Bitmap? = null
    try {
        val cacheKey = SimpleCacheKey(url)
        // The main disk cache is looked up with a SimpleCacheKey of the raw URL string, so only an
        // entry stored under that exact key is found.
        if (Fresco.getImagePipelineFactory().mainFileCache.hasKey(cacheKey)) {
            val resource = Fresco.getImagePipelineFactory().mainFileCache
                    .getResource(cacheKey)
            // The cast assumes a file-backed resource. Any exception here, including a failed
            // cast, falls through to a network download.
            val localFile = (resource as FileBinaryResource).file
            bitmap = BitmapFactory.decodeFile(localFile!!.absolutePath)
            return bitmap
        }
    } catch (e: Exception) {

    }

    // Download errors are not caught here and propagate as IOException, as the @Throws declares.
    bitmap = downloadBitmap(url)
    return bitmap
}

fun getFrescoMainFile(context: Context, url: String): Bitmap? {
    var bitmap: Bitmap? = null
    try {
        val cacheKey = SimpleCacheKey(url)
        if (Fresco.getImagePipelineFactory().mainFileCache.hasKey(cacheKey)) {
            val resource = Fresco.getImagePipelineFactory().mainFileCache
                    .getResource(cacheKey)
            val localFile = (resource as FileBinaryResource).file
            bitmap = BitmapFactory.decodeFile(localFile!!.absolutePath)
            return bitmap
        }
    } catch (e: Exception) {

    }

    // When there is no cached copy, an empty or null URL returns the bundled default_head_img
    // instead of making a network request.
    if (TextUtils.isEmpty(url)) {
        bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.default_head_img)
    } else {
        try {
            // Download errors are swallowed here, so the function returns null instead of
            // throwing.
            bitmap = downloadBitmap(url)
        } catch (e: Exception) {

        }

    }
    return bitmap
}

@Throws(IOException::class)
fun downloadBitmap(url: String): Bitmap {
    val connection = URL(url).openConnection() as HttpURLConnection
    // The length is read only to size the input buffer. A 20000-byte body gets a 20000-byte
    // buffer, and otherwise the default buffer size is used.
    val fileLength = connection.contentLength
    connection.connect()
    val inputStream = connection.inputStream
    // content length is -1 when the server does not send it
    val input = if (fileLength > 0) BufferedInputStream(inputStream, fileLength) else BufferedInputStream(inputStream)
    // Decoding reads the whole stream synchronously on the calling thread.
    val bitmap = BitmapFactory.decodeStream(input)
    // Errors from closing the streams are ignored, so the decoded bitmap is still returned.
    try {
        input.close()
    } catch (e: Exception) {

    }

    try {
        if (inputStream != null) {
            inputStream.close()
        }
    } catch (e: Exception) {

    }

    return bitmap
}

/**
 * 初始化frescos srcUrl 对应的网络图片，按图片比例设置控件高度
 */
fun setControllerListener(simpleDraweeView: SimpleDraweeView, imagePath: String, imageWidth: Int) {

    // The captured params object is changed and assigned back once the image has loaded.
    val layoutParams = simpleDraweeView.layoutParams

    val controllerListener = object : BaseControllerListener<ImageInfo>() {
        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            if (imageInfo == null) {
                return
            }
            val height = imageInfo.height
            val width = imageInfo.width

            // The width is fixed and the height keeps the image's ratio. A 400x300 image with
            // imageWidth 200 gives 200*300/400 = 150.
            layoutParams.width = imageWidth
            layoutParams.height = ((imageWidth * height).toFloat() / width).toInt()
            simpleDraweeView.layoutParams = layoutParams
        }

        override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
            // Intermediate images are only logged and do not resize the view.
            Logs.logi("TAG", "Intermediate image received")
        }

        override fun onFailure(id: String?, throwable: Throwable) {
            // On failure the stack trace is printed and the view keeps its current size.
            throwable.printStackTrace()
        }
    }

    // No ImageRequest options are set, so the URI loads at full size and the listener sets the
    // view's size from the decoded dimensions.
    val controller = Fresco.newDraweeControllerBuilder()
            .setControllerListener(controllerListener)
            .setUri(Uri.parse(imagePath))
            .build()
    simpleDraweeView.controller = controller
}
