/*
 * Poster layout that is rendered to a bitmap off screen. Callers fill it with setInfo, then call
 * createImage. createImage measures at a fixed width with unbounded height, lays out, and draws
 * into a bitmap as tall as the root view. Afterwards, recycle frees the four source bitmaps. Views
 * are looked up only in init, which only the single-argument constructor calls, so setInfo needs
 * an instance built that way.
 */
package com.dalnoria.funpet.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalnoria.funpet.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ShareView extends LinearLayout {

    private TextView tvNickname;
    private TextView tvContent;
    private AppCompatImageView ivMainImg;
    private AppCompatImageView ivQRcode;
    private CircleImageView ivHeadImg;
    private View viewRoot;

    /**
     * Also the pixel width of the output bitmap.
     */
    private final int IMAGE_WIDTH = 1080;//截取的图片的宽度
    /**
     * Used only as the layout bound; the output height comes from viewRoot instead.
     */
    private final int IMAGE_HEIGHT = 3000;//截取的图片的高度

    /**
     * Kept so recycle can release them; the views display these same bitmap objects.
     */
    private Bitmap mainBitmap, headBitmap;//首页图与头像
    private Bitmap bgBitmap;//背景图
    private Bitmap qrCodeBitmap;

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShareView(Context context) {
        super(context);
        init();
    }

    private void init() {
        View root = View.inflate(getContext(), R.layout.share_view_layout, this);
        tvNickname = root.findViewById(R.id.tv_nickname);
        tvContent = root.findViewById(R.id.tv_content);
        ivMainImg = root.findViewById(R.id.iv_main_img);
        ivHeadImg = root.findViewById(R.id.iv_head);
        viewRoot = root.findViewById(R.id.ll_root);
        ivQRcode = root.findViewById(R.id.iv_qrcode);
    }

    public void setInfo(Bitmap mainBitmap, Bitmap bgBitmap, Bitmap headBitmap,
                        Bitmap qrCodeBitmap,
                        String desc, String nickname) {
        this.mainBitmap = mainBitmap;
        this.bgBitmap = bgBitmap;
        this.headBitmap = headBitmap;
        this.qrCodeBitmap = qrCodeBitmap;
        tvContent.setText(desc);
        tvNickname.setText(nickname);
        // The image views and background hold these bitmaps directly, so they must not be recycled
        // before createImage has drawn.
        ivHeadImg.setImageBitmap(this.headBitmap);
        ivMainImg.setImageBitmap(this.mainBitmap);
        ivQRcode.setImageBitmap(this.qrCodeBitmap);
        viewRoot.setBackground(new BitmapDrawable(getContext().getResources(), this.bgBitmap));
    }

    public Bitmap createImage() {
        //指定测量宽高
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(IMAGE_WIDTH, MeasureSpec.EXACTLY);
        // UNSPECIFIED lets the content take whatever height it needs, so long descriptions are not
        // clipped by the measure pass.
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(IMAGE_HEIGHT, MeasureSpec.UNSPECIFIED);
        measure(widthMeasureSpec, heightMeasureSpec);

        layout(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);
        // The height comes from viewRoot after layout, so the bitmap fits the content; if viewRoot
        // ends up with zero height, createBitmap throws IllegalArgumentException.
        Bitmap viewBitmap = Bitmap.createBitmap(IMAGE_WIDTH,
                viewRoot.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        draw(canvas);
        return viewBitmap;
    }

    /**
     * Call only after createImage has drawn, since these bitmaps are still attached to the views;
     * the bitmap returned by createImage is not recycled here.
     */
    public void recycle() {
        if (mainBitmap != null && !mainBitmap.isRecycled()) {
            mainBitmap.recycle();
        }
        if (headBitmap != null && !headBitmap.isRecycled()) {
            headBitmap.recycle();
        }
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
        }
        if (qrCodeBitmap != null && !qrCodeBitmap.isRecycled()) {
            qrCodeBitmap.recycle();
        }
    }

}
