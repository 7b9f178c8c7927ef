/*
 * Shows one student's health entry from the JSON array in the intent extras, but only when that
 * entry's symptons value is "TRUE". Otherwise it forwards the unchanged array and index to
 * DEHealthSymptomsFalse and closes. With that screen's mirror check, the two alternate as the user
 * taps through students. The array is serialized back into a string extra on each hop, and the
 * current screen is finished before the next one starts.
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

public class DEHealthSymptomsTrue extends Activity{
	
	Integer index;
	JSONArray studentsSymptons;
	DEDate date;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
 
        	super.onCreate(savedInstanceState);
        	
            // If the intent has no extras, studentsSymptons and index stay null; the getJSONObject
            // call below then throws, and the catch block reports the bug and shows the
            // unexpected-error dialog.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
            	this.studentsSymptons = new JSONArray(extras.getString("studentsSymptons"));
        		this.index = extras.getInt("index");
            }
            
            if (studentsSymptons.getJSONObject(index).getString("symptons").equals("TRUE")) {
            	
            	setContentView(R.layout.view_health_symptoms_true);
            	
            	DETextView dateSymptoms = (DETextView) this.findViewById(R.id.date_symptoms);
        		this.date = new DEDate(studentsSymptons.getJSONObject(index).getString("date"));
        		// The formatted date is used as is unless it is nine characters long, in which
        		// case '0' goes in at position 3, for example "abcdefghi" to "abc0defghi".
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
    					Intent i = new Intent(DEHealthSymptomsTrue.this, DEMainMenu.class);
    					startActivity(i);
    					
    				}
    			});
        		
        		// The next-student message is made visible only when there are at least two
        		// entries.
        		if (this.studentsSymptons.length() > 1) {
        			((DETextView) this.findViewById(R.id.message_next_student)).setVisibility(View.VISIBLE);
        		}
        		
        		View showNextStundentSymptoms = this.findViewById(R.id.healt_symptons_card);
        		showNextStundentSymptoms.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					// Advances with wraparound, so with four entries index 3 goes to 0. The
    					// next entry is always opened in the False screen, which forwards it back
    					// here if its value is "TRUE".
    					index = (index + 1) % studentsSymptons.length();
    					Intent intent = new Intent(DEHealthSymptomsTrue.this, DEHealthSymptomsFalse.class);
    			        intent.putExtra("studentsSymptons", studentsSymptons.toString());
    			        intent.putExtra("index", index);
    			        finish();
    			        startActivity(intent);
    				}
    			});
            } else {
            	// Same index, same array: the False screen renders this entry itself.
            	Intent intent = new Intent(DEHealthSymptomsTrue.this, DEHealthSymptomsFalse.class);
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
	 * Inserts ch before the character at position; a position below 0 or beyond str.length() makes
	 * substring throw.
	 */
	public String addChar(String str, char ch, int position) {
    	return str.substring(0, position) + ch + str.substring(position);
	}
}
