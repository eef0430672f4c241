/*
 * Lets the user crop a photo passed in through the launching intent and writes the cropped bitmap
 * back over that photo's own file. onCreate wires the views and toolbar, initializes the image
 * loader and calls init, which reads the PhotoModel and shows it in the clip layout. Tapping the
 * confirm view runs MyOnClickListener, which clips, saves as PNG and finishes with either the path
 * or a cancelled result. The toolbar's navigation button finishes without setting a result.
 */
package com.evritec.sifa.photoselector.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evritec.sifa.photoselector.R;
import com.evritec.sifa.photoselector.model.PhotoModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictocutActivity extends AppCompatActivity {

	public static int REQUEST_CODE_PICK_IMAGE = 0;
	private ClipImageLayout mClipImageLayout;
	private LinearLayout sure;
	private PhotoModel photo;

	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.layotu_sure) {
				Bitmap bitmap = mClipImageLayout.clip();
				FileOutputStream fos = null;
				boolean saved = false;
				try {
					// The crop overwrites the source file in place, so the path returned to the
					// caller is the same one that came in.
					fos = new FileOutputStream(new File(photo.getOriginalPath()));
					// PNG is lossless, so the quality argument has no effect; if opening the file
					// fails, saved keeps its initial false.
					saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					saved = false;
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							saved = false;
							e.printStackTrace();
						}
					}
				}
				// If writing failed, the crop is reported as cancelled instead of returning the path.
				if (!saved) {
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				Intent intent = new Intent();
				// Callers read the saved path under the "cameraFile" key together with RESULT_OK.
				intent.putExtra("cameraFile", photo.getOriginalPath());
				setResult(RESULT_OK, intent);
				finish();

			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		setContentView(R.layout.activity_pictocut);

		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		sure = (LinearLayout) findViewById(R.id.layotu_sure);
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		init(getIntent().getExtras());

		sure.setOnClickListener(new MyOnClickListener());

		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
	}

	protected void init(Bundle bundle) {

		// Without a "Photo" extra nothing is shown and photo stays null.
		if (bundle != null && bundle.containsKey("Photo")) {
			photo = (PhotoModel) bundle.getSerializable("Photo");
			mClipImageLayout.setImageDrawable(this,photo);
		}
	}

	protected View.OnClickListener getNavigationOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
	}

	protected Toolbar toolbar;
}
