/*
 * Builds the health menu screen from the extras of the launching intent: a check-in flag, a
 * maintain flag and three guidelines values. With check-in on, a two-row list is shown, and
 * tapping a row opens that row's activity with the same maintain and guidelines extras. With
 * check-in off, the menu is skipped and the medicine list is opened directly. The protocols list
 * is filled once in initProtocolList, and both the adapter and the click listener then index into
 * it by position.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.views.DETextView;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;

import java.util.ArrayList;

public class DEHealthMenuView extends Activity {
	/**
	 * These values are read from the launching intent in onCreate and passed unchanged to the next
	 * screen; the string defaults apply only when the intent carries no extras at all.
	 */
	private boolean enableCheckin;
	private boolean enableMaintain;
	private boolean enableGuidelines = false;
	private String guidelinesTitle = "";
	private String guidelinesUrl = "";
	private String guidelinesFileName = "";
	/**
	 * Menu entries in display order; it must be filled before the adapter and click listener below
	 * read it by position.
	 */
	ArrayList<DEHealthProtocol> protocols = new ArrayList<DEHealthProtocol>();
	
	/**
	 * Fills the list only when check-in is enabled. Otherwise it starts the medicine list right
	 * away and closes this menu, so pressing back does not return to it.
	 */
	private void initProtocolList() {
		if (enableCheckin) {
			// Position 0 opens the check-in screen and position 1 the medicine list.
			protocols.add(new DEHealthProtocol(R.drawable.ic_enter, getString(R.string.menu_health_checkin), DEHealthCheckin.class));
			protocols.add(new DEHealthProtocol(R.drawable.ic_shortcut_medicine, getString(R.string.medicines), DEMedicineListView.class));
		} else {
			// These are the same five extras that onItemClick sends, so the medicine list gets
			// identical settings whichever path opens it.
			Intent i = new Intent(this, DEMedicineListView.class);
			i.putExtra("enable.maintain", enableMaintain);
			i.putExtra("guidelines.enable", enableGuidelines);
			i.putExtra("guidelines.title", guidelinesTitle);
			i.putExtra("guidelines.mediaUrl", guidelinesUrl);
			i.putExtra("guidelines.fileName", guidelinesFileName);
			startActivity(i);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle b = intent.getExtras();
			if (b != null) {
				// A key missing from the bundle yields false from getBoolean and null from
				// getString, so an absent title, URL or file name is sent on as null, not as the
				// empty default.
				enableCheckin = b.getBoolean("enable.checkin");
				enableMaintain = b.getBoolean("enable.maintain");
				enableGuidelines = b.getBoolean("guidelines.enable");
				guidelinesTitle = b.getString("guidelines.title");
				guidelinesUrl = b.getString("guidelines.mediaUrl");
				guidelinesFileName = b.getString("guidelines.fileName");
			}
		}
		// Runs before setContentView; when check-in is off it has already started the medicine
		// list and requested finish, yet the rest of onCreate still runs and binds an empty list.
		initProtocolList();
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.view_health_menu);
		
		ListView listViewProtocols = (ListView) findViewById(R.id.healthMenuList);
		listViewProtocols.setAdapter(new BaseAdapter() {

			@Override
            public int getCount() {
                return protocols.size();
            }

            @Override
            public Object getItem(int position) {
            	return protocols.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Positions serve as ids because the list is not changed after onCreate.
                return position;
            }

            /**
             * Builds a row showing the icon and name of the protocol.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
            	final Context context = parent.getContext();
            	// A recycled row is reused without reinflating; the icon and text are both set
            	// below on every call, so nothing from an earlier row remains.
            	if (null == convertView) {
                	final LayoutInflater layoutInflater = (LayoutInflater) context
		            		.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	            	convertView = layoutInflater.inflate(R.layout.row_health_menu, parent, false);
                }
            	
            	final DEHealthProtocol protocol = protocols.get(position);
            	
            	final ImageView iconProtocol = (ImageView) convertView.findViewById(R.id.itemImage);
            	iconProtocol.setImageResource(protocol.idIcon);
            	
            	final DETextView text = (DETextView) convertView.findViewById(R.id.itemText);
            	text.setText(protocol.name);

                return convertView;
            }
        });
		// Add the OnClickListener
		listViewProtocols.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {

            	DEHealthProtocol protocol = protocols.get(position);
            	// The entry's class picks the target activity; only the maintain and guidelines
            	// values are forwarded, not the check-in flag.
            	Intent i = new Intent(DEHealthMenuView.this, protocol.cls);
            	i.putExtra("enable.maintain", enableMaintain);
            	i.putExtra("guidelines.enable", enableGuidelines);
            	i.putExtra("guidelines.title", guidelinesTitle);
            	i.putExtra("guidelines.mediaUrl", guidelinesUrl);
            	i.putExtra("guidelines.fileName", guidelinesFileName);
            	startActivity(i);
            }
        });
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		try {
			// Only the action bar's up arrow is handled, by closing this screen; super is still
			// called for every item and its result returned.
			if (menuItem.getItemId() == android.R.id.home) {
				finish();
			}
		} catch(Exception e) {
			new DEBug(getClass().getSimpleName(), "onOptionsItemSelected", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}

		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Holder for one menu row: a drawable resource id for the icon, the label shown, and the
	 * activity class opened on tap.
	 */
	class DEHealthProtocol {
		int idIcon;
		String name;
		Class<?> cls;
		DEHealthProtocol(int idIcon, String name, Class<?> cls) {
			this.idIcon = idIcon;
			this.name = name;
			this.cls = cls;
		}
	}

}
