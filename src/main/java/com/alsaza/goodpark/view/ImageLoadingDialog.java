/*
 * A dialog that shows the dialog_imageloading layout using the ImageloadingDialogStyle theme;
 * callers show and dismiss it themselves.
 */
package com.alsaza.goodpark.view;

import android.app.Dialog;
import android.content.Context;

import com.seldedor.epark.R;

/**
 * 加载图片时显示的等待框
 */
public class ImageLoadingDialog extends Dialog {

	public ImageLoadingDialog(Context context) {
		super(context, R.style.ImageloadingDialogStyle);
		setContentView(R.layout.dialog_imageloading);
	}
}
