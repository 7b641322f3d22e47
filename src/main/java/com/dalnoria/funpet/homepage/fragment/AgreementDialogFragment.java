/*
 * Shows a full-width, non-cancelable agreement dialog that blocks the app until the user accepts.
 * Links open the user agreement or privacy page in a policy screen. Declining asks for
 * confirmation and can finish the host activity. Accepting stores a "hasAgreeProtocol" flag in
 * ShareUtils, then notifies the OnAgreeCallback and dismisses. Callers chain newInstance() with
 * setOnAgreeCallback before showing.
 */
package com.dalnoria.funpet.homepage.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalnoria.funpet.R;
import com.dalnoria.funpet.homepage.entity.DialogContent;
import com.dalnoria.funpet.utils.ShareUtils;
import com.dalnoria.funpet.utils.UIHelperKt;

public class AgreementDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set only through setOnAgreeCallback and not restored after recreation, so it can be null
     * when ok is pressed; onClick checks for that.
     */
    private OnAgreeCallback onAgreeCallback;

    private DialogContent mDialogContent;

    public AgreementDialogFragment() {

    }

    public static AgreementDialogFragment newInstance() {
        Bundle args = new Bundle();
        AgreementDialogFragment fragment = new AgreementDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public AgreementDialogFragment setOnAgreeCallback(OnAgreeCallback onAgreeCallback) {
        this.onAgreeCallback = onAgreeCallback;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied; the
        // window width comes from onCreateDialog instead.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_agreement, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.html1).setOnClickListener(this);
        view.findViewById(R.id.html2).setOnClickListener(this);
        view.findViewById(R.id.html3).setOnClickListener(this);

        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.ok).setOnClickListener(this);

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the fragment non-cancelable as well, so the back key cannot close it; only the ok
        // button dismisses it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog cannot be cancelled by touching outside or pressing back, and its window is
        // centred and stretched to full width.
        Dialog dialog = new Dialog(getActivity(), R.style.CustomPushDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setContentView(R.layout.dialog_fragment_common);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    public interface OnAgreeCallback {
        void onAgree();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.html1:
                // Opens the user agreement page with the title 用户协议 (user agreement); the dialog
                // stays open underneath.
                UIHelperKt.showPolicyActivity(getContext(), "http://app.example/docs/term.html", "用户协议", false);
                break;
            case R.id.html2:
                UIHelperKt.showPolicyActivity(getContext(), "http://app.example/docs/privacy.html", "用户隐私协议", false);
                break;
            case R.id.cancel:
                // A confirmation sits over the still-open agreement dialog: its positive button
                // only closes the confirmation, while the negative button closes it and finishes
                // the host activity.
                new MaterialDialog.Builder(getContext()).content("您要同意之后才能使用本应用")
                        .positiveText("确定")
                        .negativeText("不同意")
                        .negativeColorRes(R.color.color_666666)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        }).show();
                break;
            case R.id.ok:
                // The flag is written before the callback runs, so code in onAgree already sees
                // the agreement recorded.
                ShareUtils.putBoolean(getContext(), "hasAgreeProtocol", true);
                if (onAgreeCallback != null) {
                    onAgreeCallback.onAgree();
                }
                // Allows dismissing even after the host's state has been saved, when a plain
                // dismiss would throw.
                dismissAllowingStateLoss();
                break;
        }
    }
}
