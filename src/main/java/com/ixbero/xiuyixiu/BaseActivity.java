package com.ixbero.xiuyixiu;

import android.app.Activity;

import com.ixbero.xiuyixiu.view.CustomProgressDialog;

/**
 * Base of the screens that show a loading dialog while they fetch data.
 */
public class BaseActivity extends Activity {
	private CustomProgressDialog dialog;

	/*
	 * 获取菊花图
	 */
	public void showDialog() {
		if (dialog == null) {
			dialog = new CustomProgressDialog(this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}

	public void dismissDialog() {
		// Also called when the dialog was never created or is already hidden.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
