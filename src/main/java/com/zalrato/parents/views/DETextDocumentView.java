package com.zalrato.parents.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;

/**
 * Shows a plain text document, passed by DEDocumentsView in the "textContent" extra.
 */
public class DETextDocumentView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_text_document);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			((TextView) findViewById(R.id.textDocumentContent)).setText(getIntent().getStringExtra("textContent"));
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
