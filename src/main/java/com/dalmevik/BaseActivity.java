/*
 * Base for screens: one non-cancelable ProgressDialog is created lazily and reused for every
 * loading message, next to short toasts and a one-button alert; subclasses supply initViews and
 * initEvents.
 */
package com.dalmevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * 各界面的基类: 加载对话框、提示和警告对话框
 */
public abstract class BaseActivity extends Activity {
	private ProgressDialog mLoadingDialog;

	protected abstract void initViews();

	protected abstract void initEvents();

	protected void showLoadingDialog(String text) {
		// The dialog is made once per activity, so a second call only swaps the message on the
		// same dialog.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this);
			// Not cancelable, so the back key cannot close it; only dismissLoadingDialog does.
			mLoadingDialog.setCancelable(false);
		}
		mLoadingDialog.setMessage(text);
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		// A dialog that was never made or is already hidden is skipped, so calling this twice or
		// before any show does nothing.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	protected void showCustomToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showAlertDialog(String title, String message) {
		// The button has no listener, so tapping it only closes the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	protected void defaultFinish() {
		finish();
	}
}
