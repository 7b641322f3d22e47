/*
 * Declares what a title bar exposes: setting icons, tints, titles, text colours, click handlers,
 * background and divider visibility, plus getters for the underlying icon, group and text views so
 * callers can adjust them directly. Titles and their colours are addressed by POSITION rather than
 * by separate methods per side.
 */
package com.jalmetec.common.callback;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public interface ITitleBarLayout {
    /**
     * Selects which of the three title text slots setTitle and setTitleColor act on.
     */
    enum POSITION {LEFT, MIDDLE, RIGHT}

    void setLeftIcon(int resId);

    void setLeftIcon(int resId, int color);

    void setLeftIconColor(int color);

    void setRightIcon(int resId);

    void setRightIcon(int resId, int color);

    void setTitle(String title, POSITION position);

    void setTitle(int stringId, POSITION position);

    void setTitleColor(int color, POSITION position);

    void setOnLeftClickListener(View.OnClickListener listener);

    void setOnRightClickListener(View.OnClickListener listener);

    void setTitleBarBackgroundRes(int resId);

    ImageView getLeftIcon();

    ImageView getRightIcon();

    LinearLayout getLeftGroup();

    LinearLayout getRightGroup();

    TextView getLeftTitle();

    TextView getRightTitle();

    TextView getMiddleTitle();

    void setDividerHide(boolean hide);
}
