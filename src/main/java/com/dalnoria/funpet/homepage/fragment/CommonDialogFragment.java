/*
 * Shows a generic title, message and two-button dialog whose text comes from a DialogContent
 * passed in the arguments. Views are looked up in onCreateView and filled in onActivityCreated,
 * which runs afterwards. Each button notifies the OnEnterListener, either set by the caller or
 * taken from the host activity, and then dismisses. Touching outside also closes it, without
 * calling the listener.
 */
package com.dalnoria.funpet.homepage.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.dalnoria.funpet.R;
import com.dalnoria.funpet.homepage.entity.DialogContent;

public class CommonDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Can be null; neither button requires a listener.
     */
    private OnEnterListener onEnterListener;

    private TextView mTitle;
    private TextView mContent;
    private AppCompatButton mCancel;
    private AppCompatButton mOk;
    private DialogContent mDialogContent;

    public CommonDialogFragment() {

    }

    /**
     * The content is stored as a Serializable argument under "DIALOG_CONTNET", so it survives
     * recreation of the fragment, unlike the listener set through setOnEnterListener.
     */
    public static CommonDialogFragment newInstance(DialogContent content) {
        Bundle args = new Bundle();
        args.putSerializable("DIALOG_CONTNET", content);
        CommonDialogFragment fragment = new CommonDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that implements the listener is picked up automatically unless the
        // caller already set one; a later call to setOnEnterListener replaces it.
        if (onEnterListener == null && context instanceof OnEnterListener) {
            onEnterListener = (OnEnterListener) context;
        }
    }

    public CommonDialogFragment setOnEnterListener(OnEnterListener onEnterListener) {
        this.onEnterListener = onEnterListener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the window's full-width layout from onCreateDialog sets the
        // size instead.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_common, null);
        initView(view);
        return view;
    }

    /**
     * The four views cached here are used in onActivityCreated, so this must run first, which
     * onCreateView ensures.
     */
    private void initView(View view) {
        mTitle = view.findViewById(R.id.title);
        mContent = view.findViewById(R.id.content);
        mCancel = view.findViewById(R.id.cancel);
        mOk = view.findViewById(R.id.ok);
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With null content nothing is changed and the layout's own texts remain. An empty or null
        // title or message hides that view instead of showing blank space, while both button
        // labels are always overwritten, falling back to DialogContent's cancel and ok defaults.
        mDialogContent = (DialogContent) getArguments().getSerializable("DIALOG_CONTNET");
        if (mDialogContent != null) {
            if (TextUtils.isEmpty(mDialogContent.title)) {
                mTitle.setVisibility(View.GONE);
            } else {
                mTitle.setText(mDialogContent.title);
            }
            if (TextUtils.isEmpty(mDialogContent.content)) {
                mContent.setVisibility(View.GONE);
            } else {
                mContent.setText(mDialogContent.content);
            }
            mCancel.setText(mDialogContent.cancel);
            mOk.setText(mDialogContent.ok);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomPushDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setContentView(R.layout.dialog_fragment_common);
        // Cancelable from outside touches and, by default, the back key; that path dismisses
        // without calling either listener method.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before the dismissal, so it may still use the fragment's host; both
        // buttons close the dialog whether or not a listener exists.
        switch (v.getId()) {
            case R.id.cancel:
                if (onEnterListener != null) {
                    onEnterListener.onClickCancel();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.ok:
                if (onEnterListener != null) {
                    onEnterListener.onClickOk();
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * Implemented by the caller or by the host activity, which onAttach picks up when no listener
     * was set.
     */
    public interface OnEnterListener {
        void onClickCancel();

        void onClickOk();
    }
}
