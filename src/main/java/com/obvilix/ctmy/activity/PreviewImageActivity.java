/*
 * Shows one image full screen from the "logo" key. Unless OnlyPreview is set, it also offers a
 * delete button that reports the image's position and Id back to the caller.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obvilix.ctmy.Contant;
import com.obvilix.ctmy.R;
import com.calbedor.tools.android.AsyncLoader;
import com.calbedor.tools.android.imageloader.ImageLoader;

public class PreviewImageActivity extends BaseActivity {

	private ImageView imageView;
	private ImageButton btn_delete;
	private String logo;
	private String Id;
	private int position;
	private boolean flag;
	private boolean OnlyPreview=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_image);
		logo = getIntent().getStringExtra("logo");
		flag = getIntent().getBooleanExtra("flag", true);
		position = getIntent().getIntExtra("position", 0);
		Id=getIntent().getStringExtra("Id");
		imageView=(ImageView)findViewById(R.id.iv_preview_image);
		OnlyPreview = getIntent().getBooleanExtra("OnlyPreview", false);
		// loadData may return a cached Drawable at once; if it doesn't, the callback sets the
		// image later. A null result is ignored on both paths.
		Drawable cacheDrawable = ImageLoader.getInstance().loadData(logo,
				new AsyncLoader.LoadDataCallback<Drawable>() {

					@Override
					public void dataLoaded(String key, Drawable value) {
						if (value != null) {
							imageView.setImageDrawable(value);
						}
					}
				}, 500);
		if (cacheDrawable != null) {
			imageView.setImageDrawable(cacheDrawable);
		}
		
		btn_delete=(ImageButton)findViewById(R.id.btn_preview_image_delete);
		// OnlyPreview defaults to false, so the delete button shows unless the caller asks to hide
		// it.
		if(OnlyPreview){
			btn_delete.setVisibility(View.GONE);
		}else{
			btn_delete.setVisibility(View.VISIBLE);
		}
		
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			 	Intent intent = new Intent();
			 	// The result carries flag false together with the position and Id from the opening
			 	// intent, returned under Contant.ResultCode to the caller's onActivityResult.
			 	intent.putExtra("flag", false);
			 	intent.putExtra("position", position);
			 	intent.putExtra("Id", Id);
			 	setResult(Contant.ResultCode, intent);
				finish();
			}
		});
	}
}
