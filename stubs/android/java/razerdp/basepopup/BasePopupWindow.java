// Local replacement of BasePopup (v1 API)'s BasePopupWindow: only the members this app calls.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Full-screen popup over android.widget.PopupWindow. The constructor builds the content from
 * onCreatePopupView(), so subclasses can look up views right after super(); a tap on
 * getClickToDismissView() (usually the dimmed backdrop) dismisses it; initShowAnimation() is
 * played on initAnimaView() (or the whole popup) when it shows.
 */
public abstract class BasePopupWindow {
    /** Told after the popup is dismissed; onBeforeDismiss() may veto a dismiss. */
    public static abstract class OnDismissListener implements PopupWindow.OnDismissListener {
        public boolean onBeforeDismiss() {
            return true;
        }
    }

    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private final View mPopupView;
    private final View mAnimaView;
    private final Animation mShowAnimation;
    private OnDismissListener mOnDismissListener;
    private int mOffsetY;

    public BasePopupWindow(Context context) {
        mContext = context;
        mPopupView = onCreatePopupView();
        mAnimaView = initAnimaView();
        mShowAnimation = initShowAnimation();
        mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOnDismissListener != null) mOnDismissListener.onDismiss();
            }
        });
        View dismissView = getClickToDismissView();
        if (dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // taps on the animated content itself must not reach the backdrop
            if (mAnimaView != null && mAnimaView != dismissView) mAnimaView.setClickable(true);
        }
    }

    protected abstract View onCreatePopupView();

    protected abstract Animation initShowAnimation();

    protected abstract View getClickToDismissView();

    protected abstract View initAnimaView();

    /** Inflates the popup layout (its root keeps the layout_width/height it declares). */
    public View createPopupById(int resId) {
        if (resId == 0) return null;
        return LayoutInflater.from(mContext).inflate(resId, new FrameLayout(mContext), false);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return mPopupView == null || id == 0 ? null : (T) mPopupView.findViewById(id);
    }

    public Context getContext() {
        return mContext;
    }

    public void setOffsetY(int offsetY) {
        mOffsetY = offsetY;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public OnDismissListener getOnDismissListener() {
        return mOnDismissListener;
    }

    /** Shows over the whole window of the hosting activity. */
    public void showPopupWindow() {
        View root = decorView();
        if (root == null) return;
        mPopupWindow.showAtLocation(root, Gravity.NO_GRAVITY, 0, mOffsetY);
        startShowAnimation();
    }

    /** Shows below the view with this id in the hosting activity, moved by the offsets. */
    public void showPopupWindow(int anchorViewResid) {
        View root = decorView();
        View anchor = root == null ? null : root.findViewById(anchorViewResid);
        if (anchor == null) {
            showPopupWindow();
            return;
        }
        showPopupWindow(anchor);
    }

    public void showPopupWindow(View anchorView) {
        mPopupWindow.showAsDropDown(anchorView, 0, mOffsetY);
        startShowAnimation();
    }

    public void dismiss() {
        if (mOnDismissListener != null && !mOnDismissListener.onBeforeDismiss()) return;
        if (mPopupWindow.isShowing()) mPopupWindow.dismiss();
    }

    private View decorView() {
        return mContext instanceof Activity ? ((Activity) mContext).getWindow().getDecorView() : null;
    }

    private void startShowAnimation() {
        if (mShowAnimation == null) return;
        View target = mAnimaView != null ? mAnimaView : mPopupView;
        if (target != null) target.startAnimation(mShowAnimation);
    }
}
