/*
 * Builds the dialog window in onCreateDialog, fills and wires the input in onCreateView, and
 * widens the window in onStart once the dialog exists. Submitting empty text shows a toast and
 * keeps the dialog open.
 */
package com.dalnoria.funpet.post.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dalnoria.funpet.R;

/**
 * Bottom comment box with the layout and dialog style of TextInputFragment: it opens with the
 * keyboard shown, prefilled from "text", and hands non-empty text to the listener given to
 * newInstance, then closes.
 */
public class CommentInputFragment extends DialogFragment {

    private OnEnterTextListener onEnterTextListener;

    /**
     * The listener is kept in a field rather than in the arguments bundle, so only the text is
     * stored in the arguments.
     */
    public static CommentInputFragment newInstance(String text, OnEnterTextListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        CommentInputFragment fragment = new CommentInputFragment();
        fragment.setArguments(bundle);
        fragment.onEnterTextListener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), R.style.inputDialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        // Asks for the keyboard whenever the window gets focus, together with requestFocus on the
        // input.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's own layout parameters are not applied; the
        // window size is set in onStart instead.
        View root = LayoutInflater.from(requireActivity()).inflate(R.layout.fragment_text_input, null);
        final EditText input = root.findViewById(R.id.input_text);
        String text = getArguments().getString("text");
        // The cursor goes to the end of the prefilled text. Null or empty text leaves the box
        // empty.
        if (!TextUtils.isEmpty(text)) {
            input.setText(text);
            input.setSelection(text.length());
        }
        root.findViewById(R.id.enter_text).setOnClickListener(v -> {
            String s = input.getText().toString();
            // Only an empty string is refused; text made only of spaces is passed on.
            if (TextUtils.isEmpty(s)) {
                Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
                return;
            }
            if (onEnterTextListener != null) onEnterTextListener.onEnterText(s);
            // The keyboard is hidden before dismissing so it does not stay up over the screen
            // below.
            KeyboardUtils.hideSoftInput(input);
            dismissAllowingStateLoss();
        });
        input.requestFocus();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full screen width at the bottom, over an undimmed screen.
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setDimAmount(0f);
    }

    public interface OnEnterTextListener {
        void onEnterText(String text);
    }
}
