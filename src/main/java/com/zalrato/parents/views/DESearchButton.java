/*
 * Compound view that swaps between a search button and a search bar holding a DEEditText, and
 * reports searches to an optional SearchListener. onFinishInflate inflates the layout into this
 * view and then wires the child views, so the methods that touch the button, bar or field need
 * that step first, or their fields are still null. Tapping the button opens the bar and the
 * keyboard. An editor action hides the keyboard and passes the typed text to onSearch, while the
 * cancel button or cancelSearch closes the bar and calls onCancelSearch. save and load carry the
 * open state and the text through a JSONObject so a host can restore them.
 */
package com.zalrato.parents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.views.DEEditText;
import com.zalrato.common.views.DEFontUtil;
import com.zalrato.parents.R;

import org.json.JSONObject;

public class DESearchButton extends LinearLayout {
	
	private Button searchButton;
	private View searchBar;
	private DEEditText searchField;
	/**
	 * Null until setSearchListener is called; each notification checks for null, so without a
	 * listener events only change the view.
	 */
	private SearchListener listener = null;
	/**
	 * Font name and colour are read from the XML attributes by the two attribute constructors; the
	 * Context-only constructor leaves both null, and they are applied to the search field at the
	 * end of doInitControls.
	 */
	private String fontName;
	private String fontColor;
	
	public DESearchButton( Context context ) {
		super( context );
	}

	public interface SearchListener {
		public void onSearch( String keyword );
		public void onCancelSearch();
	}
	
	public void setSearchListener( SearchListener listener ) {
		this.listener = listener;
	}
	
	public DESearchButton( Context context, AttributeSet attrs ) {
		super( context, attrs );
		this.fontName  = DEFontUtil.getFontAttribute( context, attrs );
		this.fontColor = DEFontUtil.getColorAttribute( context, attrs );
	}

	public DESearchButton( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		this.fontName  = DEFontUtil.getFontAttribute( context, attrs );
		this.fontColor = DEFontUtil.getColorAttribute( context, attrs );
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final Context context = getContext(); 
		if ( context != null ) {
			final LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			if ( null != inflater ) {
				// Inflating with this view as root attaches the layout's children to this
				// LinearLayout, which lets doInitControls find them with findViewById right after.
				inflater.inflate( R.layout.view_search_button, this );
				doInitControls();
			}
		}
	}
	
	public void activateSearch() {
		activateSearch( true );
	}
	
	/**
	 * Shows the bar, hides the button and focuses the field; the keyboard is requested only when
	 * isKeyboardVisible is true, so restoring text through setSearchText does not pop it up.
	 */
	private void activateSearch( boolean isKeyboardVisible ) {
		searchBar.setVisibility( View.VISIBLE );
		searchButton.setVisibility( View.GONE );
		searchField.requestFocus();
		if ( isKeyboardVisible ) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
			imm.showSoftInput( searchField, InputMethodManager.SHOW_IMPLICIT );
		}
	}
	
	/**
	 * Inicializa os controles do componente.
	 */
	private void doInitControls() {
		final Context context = getContext();
		searchButton = ( Button ) findViewById( R.id.comp_search_button );
		searchBar = findViewById( R.id.comp_search_bar );
		searchField = ( DEEditText ) findViewById( R.id.comp_search_field );
		Button cancelButton = ( Button ) findViewById( R.id.comp_search_cancel );
	
		cancelButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				cancelSearch();
			}
		} );
		
		searchButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				activateSearch();
			}
		} );

		searchField.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String searchText = v.getText().toString();
				InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
				imm.hideSoftInputFromWindow( searchField.getWindowToken(), 0 );
				if ( listener != null ) {
					listener.onSearch( searchText );
				}
				return true;
			}
		} );
		
		// When DEEditText reports that the keyboard was hidden, the bar closes and the text is
		// cleared, but unlike cancelSearch the listener is not told.
		searchField.setKeyboardHideListener( new DEEditText.KeyboardHideListener() {
			@Override
			public void onHideKeyboard() {
				hideSearchField();
			}
		} );
		
		DEFontUtil.applyFont( searchField, fontName );
		DEFontUtil.applyColor( searchField, fontColor );
	}
	
	/**
	 * Esconde o campo de pesquisa.
	 */
	public void hideSearchField() {
		searchBar.setVisibility( View.GONE );
		searchButton.setVisibility( View.VISIBLE );
		// Clearing the text means getSearchText returns an empty string once the bar is hidden.
		searchField.setText( "" );
	}
	
	/**
	 * Cancela o campo de pesquisa
	 */
	public void cancelSearch() {
		final Context context = getContext();
		hideSearchField();
		InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.hideSoftInputFromWindow( searchField.getWindowToken(), 0 );
		if ( listener != null ) {
			listener.onCancelSearch();
		}
	}

	public boolean isSearchActive() {
		return searchBar.getVisibility() == View.VISIBLE;
	}
	
	public String getSearchText() {
		return searchField.getText().toString();
	}
	
	public void setSearchText( String searchText ) {
		searchField.setText( searchText );
		this.activateSearch( false );
	}
	
	/*--------------------------------------------------------------------------------------------
	 * SAVE / LOAD METHODS
	 *--------------------------------------------------------------------------------------------*/
	
	public JSONObject save() throws Exception {
		JSONObject json = new JSONObject();
		json.put( "isSearchActive", this.isSearchActive() );
		json.put( "searchText", this.getSearchText() );
		return json;
	}
	
	/**
	 * Reads isSearchActive through JSONSafe; when true, the saved text is put back and the bar
	 * opened without the keyboard, otherwise cancelSearch runs, which also calls onCancelSearch on
	 * the listener.
	 */
	public void load( JSONObject json ) throws Exception {
		JSONSafe jsonSafe = new JSONSafe( json );
		boolean isSearchActive = jsonSafe.getBoolean( "isSearchActive" );
		if ( isSearchActive ) {
			String searchText = jsonSafe.getString( "searchText" );
			this.setSearchText( searchText );
		} else {
			cancelSearch();
		}
	}
	
}
