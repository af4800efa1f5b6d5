/*
 * Shows the picture from a given ImageView enlarged in a full-screen popup. The popup slides in
 * from the bottom and closes when the user taps the picture without dragging it.
 */
package com.alsaza.goodpark.view;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.seldedor.epark.R;

public class BigImage_Popup {
	ImageView view_from;

	public BigImage_Popup(ImageView view_from) {
		this.view_from = view_from;

	}

	public void show() {
		View contentview = LayoutInflater.from(view_from.getContext()).inflate(R.layout.bigimg, null);
		// Focusable, so the popup takes input while it is open.
		final PopupWindow p = new PopupWindow(contentview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		ZoomImageView iv_picbig = (ZoomImageView) contentview.findViewById(R.id.iv_picbig);
		// Color 0 is fully transparent, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0);
		
		p.setBackgroundDrawable(dw);

		iv_picbig.setImageDoListenner(new ZoomImageView.ImageDoListenner() {

			@Override
			public void onDrag_Collision(View v,int dir) {
			}



			@Override
			public void onClick_NoMove(View v) {
				p.dismiss();
			}

			
		});
		p.setAnimationStyle(R.style.popwin_anim_style);
		p.showAtLocation(view_from, Gravity.BOTTOM, 0, 0);
		// The popup displays the same Drawable instance that the source view holds.
		iv_picbig.setImageDrawable(view_from.getDrawable());
	}
}
