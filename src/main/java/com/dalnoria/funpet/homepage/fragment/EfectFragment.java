/*
 * Shows one photo scaled to fit the screen, with a layer of draggable sticker views over it, and
 * on save draws everything back onto a full-size copy of the photo. initView decodes the photo
 * from the "PATH" argument, then a posted layoutImage sizes the image frame once the root has been
 * measured and downloads each sticker from the "STICKERS" argument. mSelected is set by the
 * sticker view's callback, and the text-styling methods act on it. mTexts holds each text
 * sticker's content so it can be redrawn, and mStickerIds holds the ids that getFilterImage
 * reports. Every child of mStickerLayout is a StickerImageView made by newStickerView.
 */
package com.dalnoria.funpet.homepage.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnoria.funpet.R;
import com.dalnoria.funpet.base.fragment.BaseFragment;
import com.dalnoria.funpet.homepage.entity.StickerBean;
import com.dalnoria.funpet.homepage.view.StickerImageView;
import com.dalnoria.funpet.utils.FileUtils;
import com.dalnoria.funpet.utils.GlobalUtilsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片编辑画布：一张图片加上可拖动的图片贴纸和文字贴纸，保存时合成为一个文件
 */
public class EfectFragment extends BaseFragment implements StickerImageView.OnStickerTextTouchListener {

    /**
     * Longest side, in pixels, a decoded photo may keep; decode raises the power-of-two sample
     * size until the photo fits.
     */
    private static final int MAX_SIDE = 2048;

    private FrameLayout mRoot;
    private FrameLayout mImageLayout;
    private ImageView mImageView;
    private FrameLayout mStickerLayout;
    private Bitmap mBitmap;
    /**
     * Size of the photo as shown on screen. Both stay 0 until layoutImage has run, and
     * getFilterImage refuses to save while the width is 0.
     */
    private int mDisplayWidth, mDisplayHeight;

    /**
     * Id passed to newStickerView for each sticker view. Text stickers get 0, which getFilterImage
     * skips when it collects ids.
     */
    private final Map<StickerImageView, Integer> mStickerIds = new HashMap<>();
    /**
     * Only text stickers have an entry here. A lookup that gives null means an image sticker,
     * which the text methods ignore.
     */
    private final Map<StickerImageView, TextInfo> mTexts = new HashMap<>();
    /**
     * Sticker last reported by onSeleted. It is cleared by a touch down on the photo or when that
     * sticker is deleted.
     */
    private StickerImageView mSelected;

    /** 文字贴纸的内容与样式 */
    private static class TextInfo {
        String text;
        int color, bgColor;
        boolean stroke, shadow;
    }

    /**
     * The sticker list must be a Serializable List implementation, because it is cast before it is
     * put in the bundle.
     */
    public static EfectFragment newInstance(String path, List<StickerBean> stickers) {
        Bundle bundle = new Bundle();
        bundle.putString("PATH", path);
        bundle.putSerializable("STICKERS", (Serializable) stickers);
        EfectFragment fragment = new EfectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_efect;
    }

    @Override
    protected void initView(View view) {
        // An already decoded bitmap means this has run before, so the photo is not decoded again
        // and the passed stickers are not added a second time.
        if (mBitmap != null) return;
        mRoot = findViewById(R.id.efect_root);
        mImageLayout = findViewById(R.id.fl_image);
        mImageView = findViewById(R.id.iv_image);
        mStickerLayout = findViewById(R.id.fl_sticker);
        mBitmap = decode(getArguments().getString("PATH"));
        mImageView.setImageBitmap(mBitmap);
        // 点到贴纸以外的地方时取消选中
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN clears the selection. Returning false leaves the event
                // unconsumed, so other touch handling still runs.
                if (event.getAction() == MotionEvent.ACTION_DOWN) mSelected = null;
                return false;
            }
        });
        // Posting defers layoutImage until the root has been laid out and has a size. layoutImage
        // still returns early if the width is 0 or decoding failed.
        mRoot.post(new Runnable() {
            @Override
            public void run() {
                layoutImage();
            }
        });
    }

    /** 按屏幕可用区域等比缩放显示图片，再放入传入的贴纸 */
    private void layoutImage() {
        if (mBitmap == null || mRoot.getWidth() == 0) return;
        // Fit-inside scale taken from the smaller of the two ratios. For example, a 1080x1920 root
        // and a 2048x1536 photo give min(0.527, 1.25) = 0.527, so the image frame becomes
        // 1080x810.
        float scale = Math.min((float) mRoot.getWidth() / mBitmap.getWidth(), (float) mRoot.getHeight() / mBitmap.getHeight());
        mDisplayWidth = Math.round(mBitmap.getWidth() * scale);
        mDisplayHeight = Math.round(mBitmap.getHeight() * scale);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mImageLayout.getLayoutParams();
        params.width = mDisplayWidth;
        params.height = mDisplayHeight;
        mImageLayout.setLayoutParams(params);

        // Each sticker downloads on its own, so stickers appear in the order their downloads
        // finish, each placed by setImageRandom and then selected.
        List<StickerBean> stickers = (List<StickerBean>) getArguments().getSerializable("STICKERS");
        if (stickers == null) return;
        for (final StickerBean sticker : stickers) {
            FileUtils.downloadImage(sticker.getImage_url(), new FileUtils.DownloadBitmapCallback() {
                @Override
                public void onSuccess(final Bitmap bitmap) {
                    // The callback may arrive after the fragment has left its activity. In that
                    // case, or with a null bitmap, the sticker is dropped; a failed download is
                    // ignored.
                    if (getActivity() == null || bitmap == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StickerImageView view = newStickerView(sticker.getId());
                            view.setImageRandom(bitmap, mDisplayWidth, mDisplayHeight);
                            select(view);
                        }
                    });
                }

                @Override
                public void onFailed(String message) {
                }
            });
        }
    }

    /** 读取图片，长边不超过 MAX_SIDE，并按 EXIF 方向转正 */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side divided by it is at most MAX_SIDE. For
        // example, a 5000x3000 file goes 5000 > 2048, then 2500 > 2048, then 1250 fits, so it
        // decodes at 1250x750 with sample size 4. An unreadable file reports -1 bounds, skips the
        // loop and then decodes to null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        // Only the three plain rotations are handled. Other EXIF orientations, and any error
        // reading EXIF, leave the decoded bitmap as it is.
        int degree = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (degree == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotating by 90 or 270 degrees swaps width and height, so the returned bitmap has the
        // upright size that layoutImage scales.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private StickerImageView newStickerView(int id) {
        StickerImageView view = new StickerImageView(getActivity());
        view.setOnStickerTextTouchListener(this);
        // Each sticker view fills the whole sticker layer and is added last, so it draws above the
        // earlier ones.
        mStickerLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mStickerIds.put(view, id);
        return view;
    }

    /** 选中一个贴纸，其余贴纸去掉边框 */
    private void select(StickerImageView view) {
        // Hides the controller of every other child and shows this one's. It does not set
        // mSelected; only onSeleted does that.
        for (int i = 0; i < mStickerLayout.getChildCount(); i++) {
            StickerImageView child = (StickerImageView) mStickerLayout.getChildAt(i);
            if (child != view) child.setShowDrawController(false);
        }
        view.setShowDrawController(true);
    }

    /**
     * 添加图片贴纸
     */
    public void addSticker(int id, Bitmap bitmap) {
        // Does nothing before initView has found the views, or when the bitmap is null. The id is
        // kept for the save event.
        if (bitmap == null || mStickerLayout == null) return;
        StickerImageView view = newStickerView(id);
        view.setImage(bitmap, mDisplayWidth, mDisplayHeight);
        select(view);
    }

    /**
     * 添加文字贴纸；已选中文字贴纸时改为修改它的文字
     */
    public void addTextSticker(String text, int color, int bgColor) {
        if (mStickerLayout == null) return;
        // With a text sticker selected, only its text is replaced and color and bgColor are
        // ignored. With an image sticker or nothing selected, a new text sticker is made with id
        // 0.
        TextInfo selected = mSelected == null ? null : mTexts.get(mSelected);
        if (selected != null) {
            selected.text = text;
            drawText(mSelected);
            return;
        }
        TextInfo info = new TextInfo();
        info.text = text;
        info.color = color;
        info.bgColor = bgColor;
        StickerImageView view = newStickerView(0);
        mTexts.put(view, info);
        Bitmap bitmap = textBitmap(info);
        view.setImage(bitmap, mDisplayWidth, mDisplayHeight);
        // 文字按原大小居中显示
        view.getMarkMatrix().setTranslate((mDisplayWidth - bitmap.getWidth()) / 2f, (mDisplayHeight - bitmap.getHeight()) / 2f);
        select(view);
    }

    public void setTextColor(int color) {
        TextInfo info = selectedText();
        if (info == null) return;
        info.color = color;
        drawText(mSelected);
    }

    public void setTextBgColor(int color) {
        TextInfo info = selectedText();
        if (info == null) return;
        info.bgColor = color;
        drawText(mSelected);
    }

    /** 描边开关 */
    public void setTextStroke() {
        TextInfo info = selectedText();
        if (info == null) return;
        // Each call flips the outline on or off for the selected text sticker.
        info.stroke = !info.stroke;
        drawText(mSelected);
    }

    /** 阴影开关 */
    public void setTextShadowLayer() {
        TextInfo info = selectedText();
        if (info == null) return;
        info.shadow = !info.shadow;
        drawText(mSelected);
    }

    /**
     * 选中的文字贴纸的文字，没有时为 ""
     */
    public String getSelectedText() {
        TextInfo info = selectedText();
        return info == null ? "" : info.text;
    }

    private TextInfo selectedText() {
        return mSelected == null ? null : mTexts.get(mSelected);
    }

    /** 重画文字贴纸，保留它的位置、缩放和旋转 */
    private void drawText(StickerImageView view) {
        // The mark matrix is copied before setImage and written back after it, so a restyled
        // sticker keeps its position, scale and rotation even when its bitmap size changes.
        Matrix matrix = new Matrix(view.getMarkMatrix());
        view.setImage(textBitmap(mTexts.get(view)), mDisplayWidth, mDisplayHeight);
        view.getMarkMatrix().set(matrix);
        view.invalidate();
    }

    private Bitmap textBitmap(TextInfo info) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(dp(24));
        paint.setColor(info.color);
        if (info.shadow) paint.setShadowLayer(dp(3), dp(1), dp(1), 0x99000000);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // split drops trailing empty strings, so trailing line breaks add no height. An empty text
        // still yields one line, giving a bitmap of padding only.
        String[] lines = info.text.split("\n");
        float lineHeight = fm.descent - fm.ascent;
        float width = 0;
        for (String line : lines) width = Math.max(width, paint.measureText(line));
        int pad = (int) dp(8);
        // Width is the widest line plus 8dp padding on each side. Height is one font line height
        // per line plus the same padding top and bottom.
        Bitmap bitmap = Bitmap.createBitmap((int) width + pad * 2, (int) (lineHeight * lines.length) + pad * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(info.bgColor);
        // The copy keeps the shadow and text size. The outline colour contrasts with the fill:
        // black around white text, white around any other colour.
        Paint strokePaint = new Paint(paint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dp(2));
        strokePaint.setColor(info.color == Color.WHITE ? Color.BLACK : Color.WHITE);
        for (int i = 0; i < lines.length; i++) {
            // ascent is negative, so pad - ascent puts the first baseline where the tallest glyph
            // starts at the top padding. The outline is drawn first so the fill lies on top of it.
            float y = pad - fm.ascent + lineHeight * i;
            if (info.stroke) canvas.drawText(lines[i], pad, y, strokePaint);
            canvas.drawText(lines[i], pad, y, paint);
        }
        return bitmap;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 去掉所有贴纸的边框和控制点
     */
    public void cleanDrawLayout() {
        if (mStickerLayout == null) return;
        for (int i = 0; i < mStickerLayout.getChildCount(); i++) {
            ((StickerImageView) mStickerLayout.getChildAt(i)).setShowDrawController(false);
        }
    }

    /**
     * 把图片和贴纸合成并保存到相册目录，返回文件路径，失败时返回 ""
     */
    public String getFilterImage() {
        // A width of 0 means layoutImage has not run, so there is no display size to map stickers
        // from.
        if (mBitmap == null || mDisplayWidth == 0) return "";
        Bitmap result = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Sticker views hold display coordinates. Scaling the canvas by full width over display
        // width, for example 2048 / 1080 ≈ 1.9, puts each sticker at the same place on the
        // full-size copy.
        float scale = (float) result.getWidth() / mDisplayWidth;
        canvas.scale(scale, scale);
        List<Integer> ids = new ArrayList<>();
        // Children draw in layout order, so stickers brought to front by onSeleted end up on top
        // in the saved image, as they are on screen.
        for (int i = 0; i < mStickerLayout.getChildCount(); i++) {
            StickerImageView view = (StickerImageView) mStickerLayout.getChildAt(i);
            view.draw(canvas);
            // Text stickers were added with id 0 and are left out. The same image sticker added
            // twice is listed twice.
            if (mStickerIds.get(view) != 0) ids.add(mStickerIds.get(view));
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        dir.mkdirs();
        // The name comes from the current time in milliseconds, so each save writes a new file.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The copy is recycled after the stream is closed, whether compressing succeeded or
            // failed.
            result.recycle();
        }
        // Scanning adds the saved file to the media store. The sticker event is logged only when
        // at least one image sticker was present.
        MediaScannerConnection.scanFile(getActivity(), new String[]{file.getAbsolutePath()}, null, null);
        if (!ids.isEmpty()) GlobalUtilsKt.eventLogStickerSave(getActivity(), ids);
        return file.getAbsolutePath();
    }

    @Override
    public void onSeleted(StickerImageView stickerImageView) {
        // Bringing the touched sticker to the front also changes the drawing order that
        // getFilterImage uses.
        mSelected = stickerImageView;
        stickerImageView.bringToFront();
    }

    @Override
    public void onFlip(StickerImageView stickerImageView) {
    }

    @Override
    public void onTextDelete(StickerImageView stickerImageView) {
        // Removes the view from the layer and from both maps, so no stale entry remains for saving
        // or restyling.
        mStickerLayout.removeView(stickerImageView);
        mStickerIds.remove(stickerImageView);
        mTexts.remove(stickerImageView);
        if (mSelected == stickerImageView) mSelected = null;
    }

    @Override
    public void onTextMoveToHead(StickerImageView stickerImageView) {
    }
}
