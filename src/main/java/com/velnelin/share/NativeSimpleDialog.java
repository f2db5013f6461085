/*
 * Shows a share sheet for a bitmap, a URL with a title, or a prepared message, and reports the
 * outcome through the callback given at construction. onCreateView inflates the layout, keeps the
 * action rows, and hides the save and Instagram rows when there is no bitmap and the copy row when
 * the URL is null or empty. setUiBeforShow wires every row through those references, so it has to
 * run after onCreateView. Cancel, save and copy answer the callback here, while the platform rows
 * go through shareMessage, which passes the callback on to the plugin's share API.
 */
package com.velnelin.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnelin.share.dshare.DeepShareMessageApi;
import com.velnelin.share.dshare.DsharePlugin;
import com.velnelin.share.dshare.R;
import com.flyco.dialog.widget.base.BaseDialog;

public class NativeSimpleDialog extends BaseDialog<NativeSimpleDialog> {

    /**
     * Activity used to inflate the layout, build the confirmation alert, show toasts, save the
     * image and reach the clipboard.
     */
    private Activity context;


    private ImageView back;
    private LinearLayout action_img_more;
    private LinearLayout action_img_twitter;
    private LinearLayout action_img_instagram;
    private LinearLayout action_img_facebook;
    private LinearLayout action_img_telegram;
    private LinearLayout action_img_save;
    private LinearLayout action_img_copy;
    private LinearLayout action_cancel;
    /**
     * Null hides the save and Instagram rows and, in shareMessage, rules out an IMAGE share.
     */
    private Bitmap bitmap;
    /**
     * Null or empty hides the copy row, but shareMessage tests only for null, so an empty URL
     * still leads to a LINK share.
     */
    String shareUrl;
    String title;
    /**
     * Every constructor sets this; the sheet answers it with CANCEL or SUCCESS itself, or hands it
     * to the plugin for platform shares.
     */
    DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse>result;
    /**
     * Set only by the constructor that takes it; when non-null it replaces url, text, image path
     * and media type in shareMessage, though the platform still comes from the tapped row.
     */
    DeepShareMessageApi.DShareMessage commonShareMessage;

    /**
     * With no bitmap and no URL, the save, Instagram and copy rows are all hidden.
     */
    public NativeSimpleDialog(Activity context, DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse>result) {
        super(context, true);
        this.context = context;
        this.result=result;
    }

    public NativeSimpleDialog(Activity context, Bitmap bitmap, DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse>result) {
        super(context, true);
        this.context = context;
        this.bitmap = bitmap;
        this.result=result;
    }

    public NativeSimpleDialog(Activity context, String shareUrl, String title, DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse>result) {
        super(context, true);
        this.context = context;
        this.shareUrl = shareUrl;
        this.title = title;
        this.result=result;
    }

    public NativeSimpleDialog(Activity context, String shareUrl, String title, DeepShareMessageApi.DShareMessage commonShareMessage,DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse>result) {
        super(context, true);
        this.context = context;
        this.shareUrl = shareUrl;
        this.title = title;
        this.commonShareMessage=commonShareMessage;
        this.result=result;
    }
    /**
     * A bitmap together with a URL makes shareMessage choose LINK with no image path, so the
     * bitmap is used only by the save row.
     */
    public NativeSimpleDialog(Activity context, Bitmap bitmap, String shareUrl, String title, DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse>result) {
        super(context, true);
        this.context = context;
        this.bitmap = bitmap;
        this.shareUrl = shareUrl;
        this.title = title;
        this.result=result;
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(context, R.layout.share_dialog, null);
        action_img_save = inflate.findViewById(R.id.action_img_save);

        action_img_twitter = inflate.findViewById(R.id.action_img_twitter);
        action_img_instagram = inflate.findViewById(R.id.action_img_instagram);
        action_img_telegram = inflate.findViewById(R.id.action_img_telegram);
        action_img_facebook = inflate.findViewById(R.id.action_img_facebook);
        action_img_more = inflate.findViewById(R.id.action_img_more);
        action_cancel = inflate.findViewById(R.id.action_cancel);

        // For example, the URL-and-title constructor leaves bitmap null, so only copy and the
        // other platform rows stay visible.
        if (bitmap == null) {
            action_img_save.setVisibility(View.GONE);

            action_img_instagram.setVisibility(View.GONE);
        } else {
            action_img_save.setVisibility(View.VISIBLE);

            action_img_instagram.setVisibility(View.VISIBLE);
        }
        action_img_copy = inflate.findViewById(R.id.action_img_copy);
        if (shareUrl != null && !shareUrl.isEmpty()) {
            action_img_copy.setVisibility(View.VISIBLE);
        } else {
            action_img_copy.setVisibility(View.GONE);
        }
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CANCEL is reported before the sheet closes, so the caller learns the outcome
                // even though nothing is shared.
                result.success(new DeepShareMessageApi.DShareResponse.Builder().setCode(DeepShareMessageApi.DShareCode.CANCEL).build());
                dismiss();
            }
        });


        //截图保存
        action_img_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row is visible only when bitmap is non-null, so the save call never gets a
                // null from this sheet.
                DShareImgUtils.saveImageToGallery(context, bitmap);
                dismiss();
                // The sheet is dismissed first, then SUCCESS is sent and a toast confirms the
                // save.
                result.success(new DeepShareMessageApi.DShareResponse.Builder().setCode(DeepShareMessageApi.DShareCode.SUCCESS).build());
                Toast.makeText(context, context.getResources().getString(R.string.save_image_success), Toast.LENGTH_SHORT).show();
            }
        });

        //复制链接
        action_img_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is copied at once, but SUCCESS and dismissal wait for the positive
                // button of the alert; closing the alert any other way sends nothing from this
                // row.
                ClipboardUtil.clipboardCopyText(context, shareUrl);
                new AlertDialog.Builder(context)

                        .setMessage(context.getResources().getString(R.string.red_share_copy_content))
                        .setPositiveButton(context.getResources().getString(R.string.red_share_copy_sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.success(new DeepShareMessageApi.DShareResponse.Builder().setCode(DeepShareMessageApi.DShareCode.SUCCESS).build());
                                dismiss();
                            }
                        }).show();
            }
        });

        // The "more" row maps to the SYSTEM platform.
        action_img_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMessage(DeepShareMessageApi.DSharePlatform.SYSTEM);
            }
        });

        action_img_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMessage(DeepShareMessageApi.DSharePlatform.TWITTER);
            }
        });

        action_img_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMessage(DeepShareMessageApi.DSharePlatform.INSTAGRAM);
            }
        });

        action_img_telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMessage(DeepShareMessageApi.DSharePlatform.TELEGRAM);
            }
        });
        action_img_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMessage(DeepShareMessageApi.DSharePlatform.FACEBOOK);
            }
        });
    }

    private void shareMessage(DeepShareMessageApi.DSharePlatform dSharePlatform) {
        // The sheet closes before the plugin call, so the plugin's result goes straight to the
        // caller's callback.
        dismiss();
        // Platform shares carry url, text, image path, platform and media type. Without
        // commonShareMessage, a sheet with a bitmap and no url shares the bitmap as an IMAGE,
        // stored among the pictures for its uri; otherwise LINK is used.
        boolean image = bitmap != null && shareUrl == null;
        // For example, with only a bitmap, url and text are null, the bitmap is saved to obtain
        // the path, and the type is IMAGE; with a bitmap, URL and title, the path is null and the
        // type is LINK.
        DsharePlugin.dShareAsyApi.shareMessage(new DeepShareMessageApi.DShareMessage.Builder()
                .setUrl(commonShareMessage != null ? commonShareMessage.getUrl() : shareUrl)
                .setText(commonShareMessage != null ? commonShareMessage.getText() : title)
                .setImagePath(commonShareMessage != null ? commonShareMessage.getImagePath() : image ? DShareImgUtils.saveImageToGallery(context, bitmap) : null)
                        .setPlatform(dSharePlatform)
                        .setMediaType(commonShareMessage != null ? commonShareMessage.getMediaType() : image ? DeepShareMessageApi.DShareType.IMAGE : DeepShareMessageApi.DShareType.LINK).build(),
                result);
    }


}
