package com.dalnoria.funpet.homepage.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dalnoria.funpet.R;
import com.dalnoria.funpet.sql.ImageBean;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Bottom dialog for one image of the publish page: edit it, delete it or cancel.
 */
public class ImageOperateDialogFragment extends DialogFragment implements View.OnClickListener {

    private OnEnterListener onEnterListener;

    public static ImageOperateDialogFragment newInstance(ImageBean imageBean) {
        Bundle args = new Bundle();
        args.putSerializable("IMAGE_BEAN", imageBean);
        ImageOperateDialogFragment fragment = new ImageOperateDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so the call can be chained after newInstance. With no listener set, edit and
     * delete only close the dialog.
     */
    public ImageOperateDialogFragment setOnEnterListener(OnEnterListener onEnterListener) {
        this.onEnterListener = onEnterListener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image_operate, container, false);
        ImageBean imageBean = (ImageBean) getArguments().getSerializable("IMAGE_BEAN");
        // The image is loaded from the bean's fileName as a local file, so fileName has to be an
        // absolute path on the device for the URI to resolve.
        if (imageBean != null) {
            ((SimpleDraweeView) view.findViewById(R.id.sd_img)).setImageURI("file://" + imageBean.getFileName());
        }
        view.findViewById(R.id.tv_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_delete).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                if (onEnterListener != null) {
                    onEnterListener.onClickEdit();
                }
                break;
            case R.id.tv_delete:
                if (onEnterListener != null) {
                    onEnterListener.onClickDelete();
                }
                break;
        }
        // Dismissal runs after every branch. Allowing state loss means closing does not throw if
        // the host's state has already been saved.
        dismissAllowingStateLoss();
    }

    public interface OnEnterListener {
        void onClickEdit();

        void onClickDelete();
    }
}
