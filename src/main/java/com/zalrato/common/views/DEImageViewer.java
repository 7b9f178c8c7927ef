package com.zalrato.common.views;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.zalrato.common.R;
import com.zalrato.common.bug.DEBug;

import java.io.InputStream;

/**
 * Shows the image of the intent's data uri; DEImage opens it when no other app views images.
 */
public class DEImageViewer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_image_viewer);
			if (getActionBar() != null) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
			// Read straight from the uri: DEImage wrote it to the cache file that the file
			// manager's decoding would overwrite.
			try (InputStream input = getContentResolver().openInputStream(getIntent().getData())) {
				((ImageView) findViewById(R.id.imageViewer)).setImageBitmap(BitmapFactory.decodeStream(input));
			}
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onCreate", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
