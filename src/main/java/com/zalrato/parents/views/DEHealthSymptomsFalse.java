/*
 * Shows one student's health entry, taken from a JSON array passed as a string extra, but only
 * when that entry's symptons value is "FALSE". Otherwise it passes the same array and index to
 * DEHealthSymptomsTrue and closes. DEHealthSymptomsTrue makes the mirror check, so the two screens
 * hand the index back and forth as the user steps through students. Every hop serializes the array
 * back into an extra and finishes the current screen first.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.views.DEButton;
import com.zalrato.common.views.DETextView;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;

import org.json.JSONArray;

public class DEHealthSymptomsFalse extends Activity {

	Integer index;
	JSONArray studentsSymptons;
	DEDate date;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
 
        super.onCreate(savedInstanceState);
       
        // Without extras the array and index stay null, so the check below throws and the catch
        // reports it and shows the error dialog.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	this.studentsSymptons = new JSONArray(extras.getString("studentsSymptons"));
    		this.index = extras.getInt("index");
        }
       
        if (studentsSymptons.getJSONObject(index).getString("symptons").equals("FALSE")) {
        	
        	setContentView(R.layout.view_health_symptoms_false);
        	
        	DETextView dateSymptoms = (DETextView) this.findViewById(R.id.date_symptoms);
    		this.date = new DEDate(studentsSymptons.getJSONObject(index).getString("date"));
    		// Starts as the full formatted date; a nine-character result gets '0' inserted at
    		// position 3, so "abcdefghi" becomes "abc0defghi".
    		String dateSymptomsStr = date.getDateFormat().substring(0, date.getDateFormat().length());
    		if (date.getDateFormat().length() == 9) {
    			dateSymptomsStr = addChar(date.getDateFormat(), '0', 3);
    		}
    		dateSymptoms.setText(dateSymptomsStr);
    		
    		DETextView nameStudent = (DETextView) this.findViewById(R.id.name_student_symptoms);
    		nameStudent.setText(studentsSymptons.getJSONObject(index).getString("name"));
    		
    		final DEButton buttonEdit = (DEButton) this.findViewById(R.id.edit_button_symptoms);
    		buttonEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
    		
    		final DEButton exitButton = (DEButton) this.findViewById(R.id.exit_button_symptoms);
    		exitButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					Intent i = new Intent(DEHealthSymptomsFalse.this, DEMainMenu.class);
					startActivity(i);
					
				}
			});
    		
    		// The hint about the next student is shown only when the array has more than one
    		// entry.
    		if (this.studentsSymptons.length() > 1) {
    			((DETextView) this.findViewById(R.id.message_next_student)).setVisibility(View.VISIBLE);
    		}
    		
    		View showNextStundentSymptoms = this.findViewById(R.id.healt_symptons_card);
    		showNextStundentSymptoms.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Wraps around: with three entries, index 2 becomes 0. The next entry always
					// goes to the True screen, which sends it back here if its value is "FALSE".
					index = (index + 1) % studentsSymptons.length();
					Intent intent = new Intent(DEHealthSymptomsFalse.this, DEHealthSymptomsTrue.class);
			        intent.putExtra("studentsSymptons", studentsSymptons.toString());
			        intent.putExtra("index", index);
			        finish();
			        startActivity(intent);
				}
			});
    		
        } else {
        	// The index is passed on unchanged, so the other screen shows this same entry.
        	Intent intent = new Intent(DEHealthSymptomsFalse.this, DEHealthSymptomsTrue.class);
	        intent.putExtra("studentsSymptons", studentsSymptons.toString());
	        intent.putExtra("index", index);
	        finish();
	        startActivity(intent);
        }
        
        } catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onCreate", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
        
	}
	
	/**
	 * Inserts ch before the character at position; position must lie between 0 and str.length(),
	 * or substring throws.
	 */
	public String addChar(String str, char ch, int position) {
	    	return str.substring(0, position) + ch + str.substring(position);
	}
	
}
