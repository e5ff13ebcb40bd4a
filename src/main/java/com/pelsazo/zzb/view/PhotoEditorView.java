package com.pelsazo.zzb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelsazo.yingdan.R;

/**
 * The customer photo picker. Until a photo is set it shows the 100x80 px placeholder, the size
 * BuildCustomer_qy takes for "no photo chosen".
 */
public class PhotoEditorView extends ImageView {

	public PhotoEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.buildcustomer_qy_photo);
	}

	public void setPhotoBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}
}
