package com.zalrato.common.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalrato.common.R;
import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.file.DEUploadFile;
import com.zalrato.common.models.DEPicker;
import com.zalrato.common.models.DEPicker.DEKinshipTypes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Editable rows of the people allowed to fetch a student: photo, name, document, observation and
 * kinship. A removed picker that already exists on the server stays in getValues with isActive 0,
 * so the removal is posted; a new one is dropped. Tapping a photo starts an image pick on the
 * host activity with REQUEST_PICKER_IMAGE, and the host hands the picked image back through
 * setCurrentImage. The list view is resized to show every row, since it sits inside the form.
 */
public class DEPickersAdapter extends BaseAdapter {

	/**
	 * Request code of the picker photo pick; DEStudentView answers it in its onActivityResult.
	 */
	public static final int REQUEST_PICKER_IMAGE = 3;
	private static final String KEY_PICKERS = "key.pickers";
	private static final String KEY_PICKERS_CURRENT = "key.pickers.current";
	private static final String KEY_PICKERS_ENABLED = "key.pickers.enabled";

	private ArrayList<DEPicker> pickers = new ArrayList<DEPicker>();
	private boolean enabled = false;
	/**
	 * Set by isDataValid, so rows drawn afterwards mark their empty names.
	 */
	private boolean showErrors = false;
	/**
	 * Index in pickers of the picker whose photo is being picked, -1 when none.
	 */
	private int currentPicker = -1;
	private ListView listView;

	private ArrayList<DEPicker> getActivePickers() {
		ArrayList<DEPicker> result = new ArrayList<DEPicker>();
		for (DEPicker picker : pickers) {
			if (picker.getIsActive() == 1) {
				result.add(picker);
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		return getActivePickers().size();
	}

	@Override
	public Object getItem(int position) {
		return getActivePickers().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (parent instanceof ListView) {
			listView = (ListView) parent;
		}
		final Context context = parent.getContext();
		final DEPicker picker = (DEPicker) getItem(position);
		View row = convertView;
		try {
			// A row is reused only for its own picker: its text watchers are bound to that
			// picker, and keeping the row keeps the focus of a field being typed in.
			if (row == null || row.getTag() != picker) {
				row = doCreateRow(context, parent, picker);
			}
			ImageView photo = (ImageView) row.findViewById(R.id.pickerImage);
			picker.putHighResInImageViewV2((Activity) context, photo, 0);
			photo.setEnabled(enabled);

			EditText name = (EditText) row.findViewById(R.id.pickerName);
			name.setEnabled(enabled);
			name.setError((showErrors && picker.getName().trim().isEmpty()) ? context.getString(R.string.msg_err_name_empty) : null);
			row.findViewById(R.id.pickerDocument).setEnabled(enabled);
			row.findViewById(R.id.pickerObservation).setEnabled(enabled);
			row.findViewById(R.id.pickerKinship).setEnabled(enabled);
			row.findViewById(R.id.pickerRemove).setVisibility(enabled ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "getView", e).doReportBug();
		}
		return row;
	}

	private View doCreateRow(Context context, ViewGroup parent, final DEPicker picker) {
		View row = LayoutInflater.from(context).inflate(R.layout.row_picker, parent, false);
		row.setTag(picker);
		row.findViewById(R.id.pickerImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPicker = pickers.indexOf(picker);
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				((Activity) v.getContext()).startActivityForResult(intent, REQUEST_PICKER_IMAGE);
			}
		});
		doInitText(row, R.id.pickerName, picker.getName(), new FieldWatcher() {
			@Override
			void onChanged(String value) {
				picker.setName(value);
			}
		});
		doInitText(row, R.id.pickerDocument, picker.getDocument(), new FieldWatcher() {
			@Override
			void onChanged(String value) {
				picker.setDocument(value);
			}
		});
		doInitText(row, R.id.pickerObservation, picker.getObservation(), new FieldWatcher() {
			@Override
			void onChanged(String value) {
				picker.setObservation(value);
			}
		});
		doInitKinship((Spinner) row.findViewById(R.id.pickerKinship), picker);
		row.findViewById(R.id.pickerRemove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only pickers known to the server are kept, marked inactive.
				if (picker.getIdPicker() == 0) {
					pickers.remove(picker);
				} else {
					picker.setIsActive(0);
				}
				notifyDataSetChanged();
			}
		});
		return row;
	}

	private void doInitText(View row, int id, String value, FieldWatcher watcher) {
		EditText editText = (EditText) row.findViewById(id);
		editText.setText(value);
		editText.addTextChangedListener(watcher);
	}

	private void doInitKinship(Spinner spinner, final DEPicker picker) {
		final ArrayList<DEKinshipTypes> types = picker.getKinshipTypes();
		ArrayList<String> names = new ArrayList<String>();
		int selected = 0;
		for (int i = 0; i < types.size(); i++) {
			names.add(types.get(i).getKinshipType());
			if (types.get(i).getIdKinshipType() == picker.getKinshipType()) {
				selected = i;
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(spinner.getContext(), android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selected);
		// The first selection event also fires for the initial row, which gives a new picker the
		// kinship shown to the user.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				picker.setKinshipType(types.get(position).getIdKinshipType());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				/*nothing*/
			}
		});
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		doResizeListView();
	}

	/**
	 * Gives the list view the height of all its rows, so none is hidden inside the scrolling form.
	 */
	private void doResizeListView() {
		if (listView == null) {
			return;
		}
		int width = listView.getWidth();
		int widthSpec = (width > 0) ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int count = getCount();
		int height = 0;
		for (int i = 0; i < count; i++) {
			View row = getView(i, null, listView);
			row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(0, count - 1);
		listView.setLayoutParams(params);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		notifyDataSetChanged();
	}

	public void setInitialValues(ArrayList<DEPicker> values, ListView listView) {
		this.listView = listView;
		this.pickers = new ArrayList<DEPicker>(values);
		this.showErrors = false;
		notifyDataSetChanged();
	}

	public void addPicker(DEPicker picker) {
		pickers.add(picker);
		notifyDataSetChanged();
	}

	/**
	 * Every picker, the removed ones included.
	 */
	public ArrayList<DEPicker> getValues() {
		return pickers;
	}

	/**
	 * Gives the picker that asked for a photo the description of the picked image.
	 */
	public void setCurrentImage(JSONObject image) {
		if (currentPicker >= 0 && currentPicker < pickers.size()) {
			pickers.get(currentPicker).setImageUpload(image);
		}
		currentPicker = -1;
		notifyDataSetChanged();
	}

	/**
	 * Every active picker needs a name; the rows then show the error on the empty ones.
	 */
	public boolean isDataValid() {
		boolean valid = true;
		for (DEPicker picker : getActivePickers()) {
			if (picker.getName().trim().isEmpty()) {
				valid = false;
			}
		}
		showErrors = true;
		notifyDataSetChanged();
		return valid;
	}

	public void doPostSavedInstance(Bundle outState) throws Exception {
		JSONArray jsonPickers = new JSONArray();
		for (DEPicker picker : pickers) {
			JSONObject json = new JSONObject();
			json.put("idPicker", picker.getIdPicker());
			json.put("name", picker.getName());
			json.put("document", picker.getDocument());
			json.put("observation", picker.getObservation());
			json.put("mediaURL", picker.getMediaURL());
			json.put("idMediaContent", picker.getIdMediaContent());
			json.put("isActive", picker.getIsActive());
			json.put("kinshipType", picker.getKinshipType());
			JSONArray types = new JSONArray();
			for (DEKinshipTypes type : picker.getKinshipTypes()) {
				types.put(new JSONObject().put("idKinshipType", type.getIdKinshipType()).put("type", type.getKinshipType()));
			}
			json.put("kinshipTypes", types);
			// The upload file is an object, not JSON; it is rebuilt from fileUri on restore.
			JSONObject imageUpload = new JSONObject(picker.getImageUpload().toString());
			imageUpload.remove("uploadFile");
			json.put("imageUpload", imageUpload);
			jsonPickers.put(json);
		}
		outState.putString(KEY_PICKERS, jsonPickers.toString());
		outState.putInt(KEY_PICKERS_CURRENT, currentPicker);
		outState.putBoolean(KEY_PICKERS_ENABLED, enabled);
	}

	public void doLoadSavedInstance(Bundle savedInstanceState) throws Exception {
		pickers = new ArrayList<DEPicker>();
		JSONArray jsonPickers = new JSONArray(savedInstanceState.getString(KEY_PICKERS, "[]"));
		for (int p = 0; p < jsonPickers.length(); p++) {
			JSONObject json = jsonPickers.getJSONObject(p);
			ArrayList<DEKinshipTypes> types = new ArrayList<DEKinshipTypes>();
			JSONArray jsonTypes = json.getJSONArray("kinshipTypes");
			for (int t = 0; t < jsonTypes.length(); t++) {
				DEKinshipTypes type = new DEKinshipTypes();
				type.setIdKinshipType(jsonTypes.getJSONObject(t).getInt("idKinshipType"));
				type.setKinshipType(jsonTypes.getJSONObject(t).getString("type"));
				types.add(type);
			}
			JSONObject imageUpload = json.getJSONObject("imageUpload");
			// An image not yet uploaded still has an empty filePath, as onActivityResult made it.
			if (imageUpload.has("fileUri") && imageUpload.optString("filePath").isEmpty()) {
				imageUpload.put("uploadFile", new DEUploadFile(Uri.parse(imageUpload.getString("fileUri")), imageUpload.getString("mimeType")));
			}
			pickers.add(new DEPicker(json.getString("name"), json.getString("document"), json.getString("observation"),
					json.getString("mediaURL"), false, json.getInt("kinshipType"), json.getInt("idPicker"),
					json.getInt("idMediaContent"), json.getInt("isActive"), new DEImage(), imageUpload, types));
		}
		currentPicker = savedInstanceState.getInt(KEY_PICKERS_CURRENT, -1);
		enabled = savedInstanceState.getBoolean(KEY_PICKERS_ENABLED, false);
		notifyDataSetChanged();
	}

	/**
	 * Copies every change of one text field into its picker.
	 */
	private abstract static class FieldWatcher implements TextWatcher {
		abstract void onChanged(String value);

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			onChanged(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {/*nothing*/}

		@Override
		public void afterTextChanged(Editable s) {/*nothing*/}
	}
}
