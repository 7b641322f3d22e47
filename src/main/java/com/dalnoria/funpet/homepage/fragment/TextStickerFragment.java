/*
 * Holds the text-sticker toolbar, whose three buttons swap panels in a child container or notify
 * the host activity. The color and style buttons each put their own panel into R.id.content with a
 * replace transaction. mCurrentTextView marks which of the two is selected, so a panel is replaced
 * only when the choice actually changes. The input button, and also the end of initView, call
 * OnInputListener. That listener is picked up in onAttach, so those calls reach it only if the
 * host implements the interface and attach came first.
 */
package com.dalnoria.funpet.homepage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalnoria.funpet.R;
import com.dalnoria.funpet.base.fragment.BaseFragment;

public class TextStickerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stays null unless the attached Context implements OnInputListener; every call to it is
     * null-checked, so input clicks are then ignored.
     */
    private OnInputListener onInputListener;
    private AppCompatImageView mTextStyle;
    private AppCompatImageView mTextInput;
    private AppCompatImageView mTextColor;
    /**
     * Tracks the button whose panel is showing; onClick deselects it and compares against it so
     * that a repeated tap does not replace the panel again.
     */
    private AppCompatImageView mCurrentTextView;
    private BaseFragment mTextColorFragment;
    /**
     * Built on the first style tap and then kept, so switching back and forth reuses one instance,
     * as the color panel already does.
     */
    private BaseFragment mTextStyleFragment;

    public static TextStickerFragment newInstance() {
        Bundle args = new Bundle();
        TextStickerFragment fragment = new TextStickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public TextStickerFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnInputListener) {
            onInputListener = (OnInputListener) context;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_text_sticker;
    }

    @Override
    protected void initView(View view) {
        mTextStyle = findViewById(R.id.text_style);
        mTextInput = findViewById(R.id.text_input);
        mTextColor = findViewById(R.id.text_color);
        mTextStyle.setOnClickListener(this);
        mTextInput.setOnClickListener(this);
        mTextColor.setOnClickListener(this);
        // Marks color as current, since the color panel is shown first; a color click is then
        // skipped by the "already current" check in onClick, and a style click switches panels.
        mCurrentTextView = mTextColor;
        mTextColor.setSelected(true);
        mTextColorFragment = TextColorFragment.newInstance();

        changeFragment(mTextColorFragment);

        // Fires once when the view is built, before any tap.
        if (onInputListener != null) {
            onInputListener.onInput();
        }
    }

    /**
     * Routes through onClick, so it does nothing if color is already current; otherwise it
     * deselects style and restores the color panel. It needs initView to have run, since
     * mTextColor is assigned there.
     */
    public void setChangeColorVisible() {
        mTextColor.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_style:
                if (mCurrentTextView != mTextStyle) {
                    mCurrentTextView.setSelected(false);
                    mTextStyle.setSelected(true);
                    mCurrentTextView = mTextStyle;
                    if (mTextStyleFragment == null) {
                        mTextStyleFragment = TextStyleFragment.newInstance();
                    }
                    changeFragment(mTextStyleFragment);
                }
                break;
            case R.id.text_input:
                if (onInputListener != null) {
                    onInputListener.onInput();
                }
                break;
            case R.id.text_color:
                if (mCurrentTextView != mTextColor) {
                    mCurrentTextView.setSelected(false);
                    mTextColor.setSelected(true);
                    mCurrentTextView = mTextColor;
                    changeFragment(mTextColorFragment);
                }
                break;
        }
    }

    /**
     * Replace removes whichever panel occupies R.id.content and adds the target; commit schedules
     * the transaction rather than running it at once.
     */
    private void changeFragment(BaseFragment targetFragment) {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.content, targetFragment)
                .commit();
    }

    public interface OnInputListener {

        void onInput();
    }

}
