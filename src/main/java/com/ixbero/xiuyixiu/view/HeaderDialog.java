/*
 * An abstract dialog that offers two choices, gallery or camera. Each button calls the subclass's
 * hook and then dismisses the dialog, so subclasses only implement getGallery and getCamera.
 */
package com.ixbero.xiuyixiu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ixbero.xiuyixiu.R;

/**
 * 类描述：选择相册或相机的对话框
 */

public abstract class HeaderDialog extends Dialog {

    public HeaderDialog(final Context context) {
        super(context, R.style.dialog_style);

        setContentView(R.layout.dialog_layout);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.header_textView_gallary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGallery();
                // The hook runs before dismiss, so any activity it launches starts while the
                // dialog is still showing.
                HeaderDialog.this.dismiss();
            }
        });
        findViewById(R.id.header_textView_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCamera();
                HeaderDialog.this.dismiss();
            }
        });
    }

    /**
     * Called on the UI thread from the button's click handler.
     */
    public abstract void getGallery();
    public abstract void getCamera();
}
