/*
 * Bottom-anchored dialog for typing text, prefilled from the text argument given to newInstance.
 * It opens with the field focused and the soft keyboard forced visible. dismiss,
 * dismissAllowingStateLoss and onCancel each clear focus and hide the keyboard before closing.
 * Confirming non-empty text passes it to the host activity's OnEnterTextListener and closes the
 * dialog; empty text shows a toast and keeps the dialog open.
 */
package com.dalnoria.funpet.homepage.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dalnoria.funpet.R;

public class TextInputFragment extends DialogFragment {

    private AppCompatEditText mInputText;
    private View              mEnterText;

    private OnEnterTextListener onEnterTextListener;

    public static TextInputFragment newInstance(String text) {
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        TextInputFragment fragment = new TextInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnEnterTextListener) {
            onEnterTextListener = (OnEnterTextListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root params are not applied; onStart sets the
        // width on the window instead.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_text_input, null);
        initView(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // Runs on every start: the window gets the full screen width, keeps its current
            // height, has a transparent background and no dimming behind it.
            Window dialogWindow = getDialog().getWindow();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setLayout(dm.widthPixels, dialogWindow.getAttributes().height);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.dimAmount = 0.0f;
            dialogWindow.setAttributes(lp);
        }
    }

    private void initView(View view) {
        mInputText = view.findViewById(R.id.input_text);
        mEnterText = view.findViewById(R.id.enter_text);
        String text = getArguments().getString("text");
        if (!TextUtils.isEmpty(text)) {
            mInputText.setText(text);
            // Puts the cursor after the prefilled text; for "hello" the selection index is 5.
            mInputText.setSelection(text.length());
        }
        mEnterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterText();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Focus and the ALWAYS_VISIBLE soft input mode are set once the views exist, so the
        // keyboard opens together with the dialog.
        mInputText.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void dismissAllowingStateLoss() {
        mInputText.clearFocus();
        // toggleSoftInput flips the keyboard's state, so it is called only when the keyboard is
        // visible; calling it otherwise would open the keyboard.
        if (KeyboardUtils.isSoftInputVisible(getActivity())) {
            KeyboardUtils.toggleSoftInput();
        }
        super.dismissAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        mInputText.clearFocus();
        if (KeyboardUtils.isSoftInputVisible(getActivity())) {
            KeyboardUtils.toggleSoftInput();
        }
        super.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        mInputText.clearFocus();
        if (KeyboardUtils.isSoftInputVisible(getActivity())) {
            KeyboardUtils.toggleSoftInput();
        }
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The inputDialog style and BOTTOM gravity anchor the window to the bottom edge of the
        // screen.
        Dialog dialog = new Dialog(getActivity(), R.style.inputDialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        return dialog;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mInputText.setFocusable(true);
            mInputText.setFocusableInTouchMode(true);
            mInputText.requestFocus();
        }
    }

    private void enterText() {
        // Only a zero-length string is rejected; input made only of spaces counts as text.
        String text = mInputText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
        } else {
            if (onEnterTextListener != null) {
                onEnterTextListener.onEnterText(text);
            }
            // Closes through the overridden dismissAllowingStateLoss, so the keyboard is hidden
            // and the dialog closes even if the activity's state was already saved.
            dismissAllowingStateLoss();
        }

    }

    public interface OnEnterTextListener {
        void onEnterText(String text);
    }

}
