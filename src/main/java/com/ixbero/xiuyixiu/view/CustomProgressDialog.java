/*
 * A progress dialog with a custom style and layout that can be cancelled but not dismissed by
 * touching outside, and whose message text can be changed.
 */
package com.ixbero.xiuyixiu.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ixbero.xiuyixiu.R;

public class CustomProgressDialog extends Dialog {
	private TextView tvMsg;
	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.customprogressdialog);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
	}
	public void setMessage(String strMessage){
		// tvMsg is null if the layout has no view with that id, and then the call is silently
		// ignored.
		if(tvMsg!=null)
			tvMsg.setText(strMessage);
	}
}
