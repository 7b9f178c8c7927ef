/*
 * A text view that acts as a single-choice picker: clicking it opens an AlertDialog listing the
 * items, and picking a row stores its index, shows its text and notifies the listener. Items are
 * shown by their text when they are Strings, or by getName() when they are DENamedObject; items of
 * any other type get no row and no text. The selected index, the item list and the title are state
 * shared by the setters, showPopup and the dialog's click handler.
 */
package com.zalrato.common.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import com.zalrato.common.R;
import com.zalrato.common.adapters.DEActionsAdapter;
import com.zalrato.common.util.DENamedObject;

import java.util.ArrayList;

public class DEPopupSelect extends DETextView {

	/**
	 * Optional; when it is null, a pick still updates the index and text but notifies no one.
	 */
	SelectItemListener       listener     = null;
	private int              selectedIndex= 0;
	private String           tittle       = "";
	ArrayList <Object>       items        = new ArrayList <Object>();
	
	public abstract static class SelectItemListener {
		public abstract void OnSelectItem(int selectedItem);
	}
	
	public DEPopupSelect(Context context) {
		super(context);
	}

	public DEPopupSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DEPopupSelect(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(SelectItemListener listener) {
		this.listener = listener;
	}

	/**
	 * Copies the elements into a fresh list, so later changes to the caller's list are not seen.
	 * The current index and the text are left as they were.
	 */
	public <T>void setItems(ArrayList<T> items) {
		this.items= new ArrayList <Object>();
		for(T itemData : items) {
			this.items.add(itemData);
		}
	}
	
	/**
	 * indexOf matches by equals; an absent item stores -1, after which getSelectedItem returns
	 * null and the text is unchanged.
	 */
	public <T>void setSelectedItem(T item) {
		setSelectedIndex(items.indexOf(item));
	}

	public Object getSelectedItem() {
		if(selectedIndex >= 0 && selectedIndex < items.size())
			return items.get(selectedIndex);
		else
			return null;
	}
	
	/**
	 * The index is stored even when it is out of range; only an in-range String or DENamedObject
	 * item changes the displayed text.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex= index;
		if(index >= 0 && index < items.size() ) {
			Object item= items.get(index);
			if(item instanceof String)
				setText((String)item);
			else if(item instanceof DENamedObject)
				setText(((DENamedObject)item).getName());
		}
	}

	public void setTittle(String tittle) {
		this.tittle = tittle;
	}	

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void showPopup() {
		
		String stitle= tittle;
		// With no title set, the title falls back to the choose_option string.
		if(stitle.isEmpty())
			stitle= getContext().getResources().getString(R.string.choose_option);

		AlertDialog.Builder builder= new AlertDialog.Builder(getContext());
		
		DEActionsAdapter actionsAdapter= new DEActionsAdapter();
		actionsAdapter.clearActions();
		
		for(Object item : items) {
			if(item instanceof String)
				actionsAdapter.addAction((String)item, null);
			else if(item instanceof DENamedObject)
				actionsAdapter.addAction( ((DENamedObject)item).getName(), null);
		}
		
		builder.setTitle(stitle);
		builder.setAdapter( actionsAdapter, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
					
					if(listener != null) {
						// The listener runs before setSelectedIndex updates the text, so it sees
						// the new index but the old text.
						selectedIndex= which;
						listener.OnSelectItem(which);
					}					
					if(items.size() > which)
						setSelectedIndex(which);
					
		    }
		});
		builder.show();

	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The handler is installed only after XML inflation, so a view built in code must call
		// showPopup itself.
		this.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				showPopup();
			}
			
		});
	}
	
}
