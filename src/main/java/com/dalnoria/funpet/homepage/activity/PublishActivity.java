/*
 * Lets the user compose a post from picked images and text, then uploads it. The image grid's list
 * ends with a placeholder "add" cell whenever there is room for more images. Tapping it opens the
 * album, and the picks come back through onNewIntent. Tapping a real image offers edit or delete,
 * and the isEdit flag decides whether returning images replace or extend the list. Publishing
 * strips the placeholder, uploads files with STS credentials on a background thread, sends the
 * article request on the UI thread, then posts EventBus refreshes and finishes.
 */
package com.dalnoria.funpet.homepage.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalnoria.funpet.App;
import com.dalnoria.funpet.R;
import com.dalnoria.funpet.base.activity.CommonActivity;
import com.dalnoria.funpet.base.adapter.CommonAdapter;
import com.dalnoria.funpet.homepage.entity.DialogContent;
import com.dalnoria.funpet.homepage.entity.PostBean;
import com.dalnoria.funpet.homepage.entity.STSBean;
import com.dalnoria.funpet.homepage.fragment.CommonDialogFragment;
import com.dalnoria.funpet.homepage.fragment.ImageOperateDialogFragment;
import com.dalnoria.funpet.net.RequestHelper;
import com.dalnoria.funpet.sql.ImageBean;
import com.dalnoria.funpet.utils.AliYunPutClient;
import com.dalnoria.funpet.utils.AppUtil;
import com.dalnoria.funpet.utils.EventBusNotice;
import com.dalnoria.funpet.utils.GlobalUtilsKt;
import com.dalnoria.funpet.utils.ToastHelper;
import com.dalnoria.funpet.utils.UIHelperKt;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class PublishActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Title bar view that gets immersive-layout padding so its content sits below the status bar.
     */
    private View actionbar;
    private ImageView ivBack;
    private TextView tvRight;
    private RecyclerView recyclerView;
    /**
     * Grid adapter whose data list holds the picked images plus, at most, one trailing mAddImage
     * placeholder.
     */
    private CommonAdapter<ImageBean> mAdapter;
    /**
     * Placeholder bean recognised by its file name "ADD_IMAGE"; it is removed before counting or
     * uploading images.
     */
    private ImageBean mAddImage;
    /**
     * Upper bound on real images, set in initView: 3 for publish types 3 and 4, otherwise 9.
     */
    private int maxImageCount;
    private AppCompatEditText mContent;
    private AliYunPutClient aliClient;

    /**
     * True between choosing "edit" on an image and the next resume, so that images returned by the
     * editor replace the list rather than being appended.
     */
    private boolean isEdit = false;

    @Override
    protected int intiLayout() {
        return R.layout.activity_publish;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }

    @Override
    protected void initView() {
        GlobalUtilsKt.eventTabPostEdit();
        // Must be set before initData, which compares the incoming list size against this limit.
        maxImageCount = App.instance.getPublishType() == 3 || App.instance.getPublishType() == 4 ? 3 : 9;
        // The topic title row is shown only for publish type 3.
        findViewById(R.id.ll_activity_title).setVisibility(App.instance.getPublishType() == 3 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_activity_title)).setText("标题：#"+App.instance.getTopicName()+"#");
        actionbar = findViewById(R.id.title);
        mContent = findViewById(R.id.content);
        mContent.setHint(App.instance.getPublishType() == 3 ? getResources().getString(R.string.publish_info_input_hint) : (App.instance.getPublishType() == 4 ? "说说您碰到了什么问题？" : getResources().getString(R.string.publish_input_hint)));
        AppUtil.setImmerseLayoutPadding(getApplicationContext(), actionbar);
        ivBack = findViewById(R.id.iv_back);
        tvRight = findViewById(R.id.tv_right);
        ivBack.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.publish);
        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        recyclerView = findViewById(R.id.rv_images);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .sizeResId(R.dimen.dp_4)
                .color(Color.TRANSPARENT)
                .build());
        // Each cell draws either the add icon or a local file, chosen by comparing the bean's file
        // name with the placeholder name.
        mAdapter = new CommonAdapter<ImageBean>(this, R.layout.item_publish_img) {
            @Override
            protected void convert(ViewHolder holder, ImageBean imageBean, int position) {
                SimpleDraweeView simpleDraweeView = holder.getView(R.id.image);
                if ("ADD_IMAGE".equals(imageBean.getFileName())) {
                    simpleDraweeView.setActualImageResource(R.mipmap.icon_add_more_edit_images);
                } else {
                    simpleDraweeView.setImageURI("file://" + imageBean.getFileName());
                }
                simpleDraweeView.setOnClickListener(v -> {
                    if ("ADD_IMAGE".equals(imageBean.getFileName())) {
                        // The album gets the remaining capacity; the current size includes the
                        // placeholder, hence the +1. With a limit of 9 and 3 images plus the add
                        // cell, size is 4 and MAX_SIZE is 9 - 4 + 1 = 6.
                        startActivity(new Intent(PublishActivity.this, IntelligentAlbumActivity.class)
                                .putExtra("MAX_SIZE", maxImageCount - mAdapter.getDatas().size() + 1)
                                .putExtra("TYPE", 3));
                    } else {
                        ImageOperateDialogFragment dialogFragment = ImageOperateDialogFragment.newInstance(imageBean);
                        dialogFragment.setOnEnterListener(new ImageOperateDialogFragment.OnEnterListener() {
                            @Override
                            public void onClickEdit() {
                                // Marks the next list of IMAGES delivered to onNewIntent as a full
                                // replacement of the edited set.
                                isEdit = true;
                                // The editor gets a copy without the placeholder. Because the
                                // placeholder is always kept last, the adapter position still
                                // indexes the same image in this copy.
                                ArrayList<ImageBean> imageBeans = new ArrayList<>(mAdapter.getDatas());
                                imageBeans.remove(mAddImage);
                                startActivity(new Intent(PublishActivity.this, ImagesEditAcivity.class)
                                        .putExtra("PATHS", imageBeans)
                                        .putExtra("POSITION", position)
                                        .putExtra("STICK_URL", new ArrayList<String>()));
                            }

                            @Override
                            public void onClickDelete() {
                                // Removing any image frees a slot, so the placeholder is re-added
                                // at the end unless it is already present.
                                mAdapter.getDatas().remove(imageBean);
                                if (!mAdapter.getDatas().contains(mAddImage)) {
                                    mAdapter.getDatas().add(mAddImage);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                        dialogFragment.show(getSupportFragmentManager(), "ImageOperateDialogFragment");

                    }
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onNewIntent runs before onResume, so a result from the editor still sees isEdit true.
        // Clearing it here means that returning without a result makes the next album pick append
        // instead of replace.
        if (isEdit) {
            isEdit = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Null or empty extras are ignored and leave the grid unchanged.
        List<ImageBean> list = (List<ImageBean>) intent.getSerializableExtra("IMAGES");
        if (list != null && list.size() > 0) {
            if (isEdit) {
                isEdit = false;
                mAdapter.getDatas().clear();
            }
            // The placeholder is taken out before appending so that it ends up last again. It is
            // added back only while the count stays under the limit; for example, 9 images with a
            // limit of 9 get no add cell.
            if (mAdapter.getDatas().contains(mAddImage)) {
                mAdapter.getDatas().remove(mAddImage);
            }
            mAdapter.getDatas().addAll(list);
            if (mAdapter.getDatas().size() < maxImageCount) {
                mAdapter.getDatas().add(mAddImage);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initData() {
        // Expects the launching intent to carry a non-null IMAGES list, and relies on initView
        // having already created mAdapter and set maxImageCount.
        List<ImageBean> list = (List<ImageBean>) getIntent().getSerializableExtra("IMAGES");
        // placeholder item shown as the "add more images" cell
        mAddImage = new ImageBean();
        mAddImage.setFileName("ADD_IMAGE");
        // Adds the add cell only when there is room left. A list already at the limit is shown
        // without one.
        if (list.size() < maxImageCount && !list.contains(mAddImage)) {
            list.add(mAddImage);
        }
        mAdapter.setList(list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back asks for confirmation. OK logs the abandon event and closes the screen,
                // while cancel leaves the draft as it is.
                DialogContent dialogContent = new DialogContent();
                dialogContent.title = getString(R.string.attention);
                dialogContent.content = getString(R.string.cancel_edit_note);
                CommonDialogFragment dialogFragment = CommonDialogFragment.newInstance(dialogContent);
                dialogFragment.setOnEnterListener(new CommonDialogFragment.OnEnterListener() {
                    @Override
                    public void onClickOk() {
                        GlobalUtilsKt.eventPostAbandon();
                        finish();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                dialogFragment.show(getSupportFragmentManager(), "CommonDialogFragment");
                break;
            case R.id.tv_right:
                publish();
                break;
        }
    }

    private void publish() {
        // Works on a copy so that removing the placeholder does not alter the grid's own list.
        List<ImageBean> imageBeans = new ArrayList<>();
        imageBeans.addAll(mAdapter.getDatas());
        if (imageBeans.contains(mAddImage)) {
            imageBeans.remove(mAddImage);
        }
        // The checks run in order. Every type except 4 requires at least one image. Type 4
        // requires text and may have no images, in which case it skips the upload and publishes
        // with an empty URL list.
        if (App.instance.getPublishType() != 4 && imageBeans.isEmpty()) {
            ToastHelper.showToast(getApplicationContext(), getString(R.string.image_empty));
            return;
        } else if (App.instance.getPublishType() == 4&& mContent.getText().toString().equals("")) {
            ToastHelper.showToast(getApplicationContext(), "请先输入问答内容");
            return;
        } else if (App.instance.getPublishType() == 4&& imageBeans.size()==0) {
            showProgressDialog();
            publish(new ArrayList<>());
            return;
        }
        showProgressDialog();
        // Fetches temporary storage credentials first; if that fails, the server message (when
        // non-empty) is shown and the progress dialog is closed.
        RequestHelper.ossSTS(this, new RequestHelper.OnDataBack<STSBean>() {
            @Override
            public void onData(STSBean stsBean) {
                // The upload runs off the main thread because putImages works synchronously over
                // all the files.
                Executors.newCachedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The client is built once, with the first credentials received, and
                            // is reused on later publish attempts from this screen.
                            if (aliClient == null) {
                                aliClient = new AliYunPutClient(getApplicationContext(), stsBean.getAccessKeyId(), stsBean.getAccessKeySecret(), stsBean.getSecurityToken());
                            }
                            List<String> urls = aliClient.putImages(imageBeans);
                            // Results and errors are posted back to the UI thread before touching
                            // the dialog or toasts. A null or empty URL list counts as a failure.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (urls != null && urls.size() > 0) {
                                        publish(urls);
                                    } else {
                                        dismissProgressDialog();
                                        ToastHelper.showToast(getApplicationContext(), getString(R.string.publish_error));
                                    }
                                }
                            });
                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    ToastHelper.showToast(getApplicationContext(), getString(R.string.publish_error));
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFail(String code, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastHelper.showToast(getApplicationContext(), msg);
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Sends the article with the uploaded URLs and the text. The category argument maps type 3 to
     * 2, type 4 to 3 and every other type to 1, and a topic id is sent only for type 3 (0
     * otherwise).
     */
    private void publish(List<String> urls) {
        RequestHelper.publishArticle(this, urls, mContent.getText().toString(), App.instance.getPublishType() == 3 ? 2 : (App.instance.getPublishType() == 4?3:1), App.instance.getPublishType() == 3 ? App.instance.getTopicId() : 0, new RequestHelper.OnDataBack<PostBean>() {
            @Override
            public void onData(PostBean postBean) {
                // Type 0 and type 1 each log their own success event; every other type, including
                // 3 and 4, logs the photo event.
                if (App.instance.getPublishType() == 0) {
                    GlobalUtilsKt.eventTabPostSuccess();
                } else if (App.instance.getPublishType() == 1) {
                    GlobalUtilsKt.eventStickerPostSuccess();
                } else {
                    GlobalUtilsKt.eventPhotoPostSuccess();
                }
                // Refresh notices depend on the type. Type 3 refreshes its list and the user's
                // posts with 1, and type 4 refreshes the wiki list with 2. Other types refresh the
                // user's posts with 0 and the community, then open the new post's detail screen
                // using the returned id.
                if (App.instance.getPublishType() == 3) {
                    EventBus.getDefault().post(new EventBusNotice.RefreshList(""));
                    EventBus.getDefault().post(new EventBusNotice.RefreshMyPosts("", 1));
                } else if (App.instance.getPublishType() == 4) {
                    EventBus.getDefault().post(new EventBusNotice.RefreshWikiList( ""));
                    EventBus.getDefault().post(new EventBusNotice.RefreshMyPosts("", 2));
                } else {
                    EventBus.getDefault().post(new EventBusNotice.RefreshMyPosts( "", 0));
                    EventBus.getDefault().post(new EventBusNotice.RefreshCommunity( "" ) );
                    String id = postBean.getId()+"";
                    UIHelperKt.showPostDetailActivity(PublishActivity.this, id, 0, true);
                }
                ToastHelper.showToast(getApplicationContext(), getString(R.string.publish_success));
                dismissProgressDialog();
                // The screen closes only after a successful response. On failure the dialog is
                // dismissed and the draft stays so the user can retry.
                finish();
            }

            @Override
            public void onFail(String code, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastHelper.showToast(getApplicationContext(), msg);
                }
                dismissProgressDialog();
            }
        });
    }
}
