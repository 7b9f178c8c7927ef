/*
 * Collects a user-editable list of short text values, one row per value, each row being an
 * inflated EditText and a delete ImageButton placed in a container under a title and an add
 * button. Rows are created only by doAdd, which is called from the add button, from
 * setInitialValues and from doLoadSavedInstance; reading, validating and saving all scan the
 * container for rows tagged TAG_CONTAINER. doInitComponent has to run after inflation, since it
 * writes into the title and add button, and before any row is added, since doAdd reads
 * listInputType, hintNewItem and readOnly. The two-argument doInitComponent makes the list
 * read-only: no add button, no delete buttons and non-focusable fields.
 */
package com.zalrato.common.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrato.common.R;
import com.zalrato.common.bug.DEBug;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class DEListInputDataComponent extends LinearLayout implements View.OnClickListener
{
	/**
	 * Bundle key suffixes for saved state; each is appended to componentTag so several components
	 * can share one Bundle.
	 */
	private final String TAG_CONTAINER_ID = "id.container";
	private final String TAG_IMAGE_ID = "id.image";
	private final String TAG_EDIT_ID = "id.edit";
	private final String TAG_EDIT_TEXT = "text.edit";
	/**
	 * Set on every row root by doAdd; getInputDataFromView recognises rows only by string equality
	 * with this value.
	 */
	private String TAG_CONTAINER = "tag.container";
	private Button buttonAdd;
	private ViewGroup layoutContainer;
	private String fontName;
	private String fontColor;
	private String componentTag;
	private ListInputType listInputType;
	private String hintNewItem;
	private FrameLayout titleFrame;
	private TextView textViewTitle;

	/**
	 * Read only by doAdd, so rows keep the focusability and delete button state they were given
	 * when created.
	 */
	private Boolean readOnly = false;

	public enum ListInputType
	{
		EMAIL, PHONE, TIME, TEXT,
	}


	public DEListInputDataComponent(Context context)
	{
		super(context);
	}

	/**
	 * The one-argument constructor leaves fontName and fontColor null; the XML constructors read
	 * both from the attributes.
	 */
	public DEListInputDataComponent(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		fontName = DEFontUtil.getFontAttribute(context, attrs);
		fontColor = DEFontUtil.getColorAttribute(context, attrs);
	}

	public DEListInputDataComponent(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		fontName = DEFontUtil.getFontAttribute(context, attrs);
		fontColor = DEFontUtil.getColorAttribute(context, attrs);
	}

	/**
	 * Any exception here is reported through DEBug and not rethrown, so a failed inflation leaves
	 * the control fields null and later public calls throw.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		try
		{
			Context context = getContext();

			if (context != null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				if (inflater != null)
				{
					inflater.inflate(R.layout.view_list_input_data_component, this);

					doInitControls();


				}
			}
		}
		catch (Exception e)
		{
			new DEBug(getClass().getSimpleName(), "onFinishInflate", e).doReportBug();
		}
	}

	/**
	 * Besides the add button, only row delete buttons get this listener, so any other ImageButton
	 * is treated as a delete; removal waits for the user to confirm, and cancel does nothing.
	 */
	@Override
	public void onClick(final View v)
	{
		try
		{
			if (v.getId() == R.id.add)
			{
				// Fresh ids are generated for the row, field and button so that
				// doPostSavedInstance can save and later restore them; focus moves to the new
				// field.
				doAdd(new InputData(true), true);
			}
			else if (v instanceof ImageButton) // Butão delete
			{
				String msg = getResources().getString(R.string.msg_confirm_delete);

				DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							// v is the delete button, so doRemove removes the row that holds it.
							doRemove(v);
						}
						catch(Exception e)
						{
							new DEBug(getClass().getSimpleName(), "onClick", e).doReportBug();
						}
					}
				};

				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				};

				DEWindowHelper.showDialogConfirm(getContext(), msg, okListener, cancelListener);


			}
		}
		catch(Exception e)
		{
			new DEBug(getClass().getSimpleName(), "onClick", e).doReportBug();
		}
	}

	/**
	 * The row is inflated without a parent and attached only at the end; because its ids are
	 * overwritten from inputData, later code cannot find the field or button by their layout ids
	 * and searches by type instead.
	 */
	private void doAdd(InputData inputData, Boolean setFocus) throws Exception
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View newRow = inflater.inflate(R.layout.row_input_data, null);
		newRow.setTag(TAG_CONTAINER);
		newRow.setId(inputData.containerID);

		EditText editText = (EditText) newRow.findViewById(R.id.input);

		DEFontUtil.applyFont(editText, fontName);
		DEFontUtil.applyColor(editText, fontColor);

		editText.setId(inputData.textID);
		editText.setHint(hintNewItem);
		editText.setText(inputData.text);

		// TIME uses the date-time class with the time variation, capped at 5 characters, which
		// fits a value such as 12:30. TEXT sets no length filter.
		switch (listInputType)
		{
			// setEditTextMaxLength caps EMAIL at 300 and PHONE at 30 characters; a null
			// listInputType makes this switch throw, so doInitComponent must run first.
			case EMAIL:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				setEditTextMaxLength(editText, 300);
				break;
			case PHONE:
				editText.setInputType(InputType.TYPE_CLASS_PHONE);
				setEditTextMaxLength(editText, 30);
				break;
			case TIME:
				editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
				setEditTextMaxLength(editText, 5);
				break;
			case TEXT:
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
		}

		// In read-only mode the text is still shown but the field cannot take focus, so it cannot
		// be edited.
		editText.setFocusable(!readOnly);

		if (setFocus)
		{
			editText.requestFocus();
		}

		ImageButton imageButton = (ImageButton) newRow.findViewById(R.id.delete);

		imageButton.setId(inputData.imageButtonID);

		// With the listener removed and the button gone, onClick never receives a delete from a
		// read-only row.
		if (readOnly)
		{
			imageButton.setOnClickListener(null);
			imageButton.setVisibility(GONE);
		}
		else
		{
			imageButton.setVisibility(VISIBLE);
			imageButton.setOnClickListener(this);
		}

		layoutContainer.addView(newRow);
	}

	/**
	 * Relies on the row layout placing the delete button directly under the row root, whose parent
	 * is the container.
	 */
	private void doRemove(View v) throws Exception
	{
		ViewGroup row = (ViewGroup) v.getParent();
		ViewGroup container = (ViewGroup) row.getParent();

		container.removeView(row);
		row.invalidate();
	}

	/**
	 * doClear drops any children the layout put in the container, so the list starts empty.
	 */
	private void doInitControls() throws Exception
	{
		this.titleFrame = (FrameLayout)findViewById(R.id.title_frame);
		this.textViewTitle = (TextView)findViewById(R.id.title);
		this.buttonAdd = (Button) findViewById(R.id.add);
		buttonAdd.setOnClickListener(this);

		layoutContainer = (ViewGroup) findViewById(R.id.input_area_container);

		DEFontUtil.applyFont(textViewTitle, fontName);
		DEFontUtil.applyFont(buttonAdd, fontName);

		doClear();
	}

	/**
	 * Does nothing before inflation, when titleFrame is still null.
	 */
	public void hideTitle(){
		if (this.titleFrame != null){
			this.titleFrame.setVisibility(GONE);
		}
	}

	/**
	 * Replaces all existing filters with one LengthFilter; with length 5 a sixth typed character
	 * is rejected.
	 */
	private void setEditTextMaxLength(EditText editText,Integer length) throws Exception
	{
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(length);

		editText.setFilters(FilterArray);
	}

	/**
	 * Looks at the direct children of root; each one recognised as a row becomes a HolderData, in
	 * child order, which is the order getValues, isDataValid and doPostSavedInstance follow.
	 */
	private ArrayList<HolderData> getValuesFromView(ViewGroup root) throws Exception
	{
		ArrayList<HolderData> inputDataList = new ArrayList<DEListInputDataComponent.HolderData>();

		// Percorre e armazena valores
		for (int index = 0; index < root.getChildCount(); index++)
		{
			if (root.getChildAt(index) instanceof ViewGroup)
			{
				ViewGroup viewGroup = (ViewGroup) root.getChildAt(index);
				HolderData inputData = getInputDataFromView(viewGroup);

				if (inputData == null)
				{
					getValuesFromView((ViewGroup)root.getChildAt(index));
				}
				else
				{
					inputDataList.add(inputData);
				}
			}
		}

		return inputDataList;
	}

	/**
	 * A non-String tag throws ClassCastException here; a tagged row counts only if both an
	 * EditText and an ImageButton are found in it.
	 */
	private HolderData getInputDataFromView(ViewGroup viewGroup) throws Exception
	{
		String tag = "";

		if (viewGroup.getTag() != null)
		{
			tag = (String) viewGroup.getTag();
		}

		if (tag.equals(TAG_CONTAINER))
		{
			EditText editText = getEditTextFromContainer(viewGroup);

			if (editText == null)
				return null;


			ImageButton imageButton = getImageButtonFromContainer(viewGroup);

			if (imageButton == null)
				return null;

			return new HolderData(viewGroup, editText, imageButton);
		}

		return null;
	}

	/**
	 * Stops at the first child that is either a ViewGroup or an EditText; on a ViewGroup it
	 * returns whatever that subtree yields, even null, without checking later siblings.
	 */
	private EditText getEditTextFromContainer(ViewGroup viewGroup) throws Exception
	{
		EditText editText = null;

		for (int index = 0; index < viewGroup.getChildCount(); index++)
		{
			if (viewGroup.getChildAt(index) instanceof ViewGroup)
			{
				editText = getEditTextFromContainer((ViewGroup) viewGroup.getChildAt(index));
				break;
			}
			else if (viewGroup.getChildAt(index) instanceof EditText)
			{
				editText = (EditText) viewGroup.getChildAt(index);
				break;
			}
		}

		return editText;
	}

	/**
	 * Same search order as getEditTextFromContainer, stopping at the first ViewGroup or
	 * ImageButton child.
	 */
	private ImageButton getImageButtonFromContainer(ViewGroup viewGroup) throws Exception
	{
		ImageButton imageButton = null;

		for (int index = 0; index < viewGroup.getChildCount(); index++)
		{
			if (viewGroup.getChildAt(index) instanceof ViewGroup)
			{
				imageButton = getImageButtonFromContainer((ViewGroup) viewGroup.getChildAt(index));
				break;
			}
			else if (viewGroup.getChildAt(index) instanceof ImageButton)
			{
				imageButton = (ImageButton) viewGroup.getChildAt(index);
				break;
			}
		}

		return imageButton;
	}

	private void doClear() throws Exception
	{
		layoutContainer.removeAllViews();
	}

	/**
	 * Resets readOnly to false but leaves the add button's visibility unchanged.
	 */
	public void doInitComponent(String tag, String title, String addButtonTitle, String hintInputText, ListInputType type) throws Exception
	{
		componentTag = tag;

		textViewTitle.setText(title);
		buttonAdd.setText(addButtonTitle);
		hintNewItem = hintInputText;
		listInputType = type;
		readOnly = false;
	}

	/**
	 * readOnly is set after the delegate call, which resets it to false, so the order of these
	 * lines matters.
	 */
	public void doInitComponent(String tag, String title) throws Exception
	{
		doInitComponent(tag, title, "", "", ListInputType.TEXT);
		buttonAdd.setVisibility(GONE);
		readOnly = true;
	}

	/**
	 * Replaces every row with one row per string, each with new ids and no focus; a null list
	 * throws in the loop.
	 */
	public void setInitialValues(ArrayList<String> texts) throws Exception
	{
		doClear();

		for (String text : texts)
		{
			doAdd(new InputData(text), false);
		}
	}

	/**
	 * Empty fields are included as empty strings, in row order.
	 */
	public ArrayList<String> getValues() throws Exception
	{
		// Transforma de ArrayList<HolderData> para ArrayList<String>

		ArrayList<String> inputDataList = new ArrayList<String>();

		for (HolderData holderData : getValuesFromView(layoutContainer))
		{
			inputDataList.add(holderData.editText.getText().toString());
		}

		return inputDataList;
	}

	/**
	 * Flags every empty field rather than stopping at the first and clears the error on filled
	 * ones; for rows "a", "" and "" two fields get an error and the result is false, while
	 * whitespace-only text counts as filled.
	 */
	public Boolean isDataValid() throws Exception
	{
		Boolean result = true;

		for (HolderData holderData : getValuesFromView(layoutContainer))
		{
			if (holderData.editText.getText().toString().isEmpty())
			{
				switch (listInputType)
				{
					case EMAIL:
						holderData.editText.setError(getContext().getString(R.string.msg_err_email_empty));
						break;
					case PHONE:
						holderData.editText.setError(getContext().getString(R.string.msg_err_phone_empy));
						break;
					case TIME:
						holderData.editText.setError(getContext().getString(R.string.msg_err_time_empty));
						break;
					case TEXT:
						holderData.editText.setError(getContext().getString(R.string.msg_err_text_empty));
						break;
				}
				result = false;
			}
			else
			{
				holderData.editText.setError(null);
			}
		}

		return result;
	}

	/**
	 * Writes four parallel lists of equal length, where index i in each describes the same row.
	 */
	public void doPostSavedInstance(Bundle outState) throws Exception
	{
		// Salva IDs dos containers dos campos digitados
		// Salva IDs dos botoes de remove
		// Salva IDs dos campos digitados
		// Salva cada texto digitado

		ArrayList<Integer> containerIDs = new ArrayList<Integer>();
		ArrayList<Integer> deleteButtonIDs = new ArrayList<Integer>();
		ArrayList<Integer> editTextIDs = new ArrayList<Integer>();
		ArrayList<String> editTextValues = new ArrayList<String>();

		for (HolderData holderData : getValuesFromView(layoutContainer))
		{
			containerIDs.add(holderData.viewContainer.getId());
			deleteButtonIDs.add(holderData.imageButton.getId());
			editTextIDs.add(holderData.editText.getId());
			editTextValues.add(holderData.editText.getText().toString());
		}

		// For componentTag "mails" the first key is "mailsid.container".
		outState.putIntegerArrayList(componentTag + TAG_CONTAINER_ID, containerIDs);
		outState.putIntegerArrayList(componentTag + TAG_IMAGE_ID, deleteButtonIDs);
		outState.putIntegerArrayList(componentTag + TAG_EDIT_ID, editTextIDs);
		outState.putStringArrayList(componentTag + TAG_EDIT_TEXT, editTextValues);
	}

	/**
	 * Appends rows without clearing, reusing the saved ids; it needs the same componentTag used
	 * when saving, since getIntegerArrayList returns null for a missing key and the size call then
	 * throws.
	 */
	public void doLoadSavedInstance(Bundle savedInstanceState) throws Exception
	{
		for (int index = 0; index < savedInstanceState.getIntegerArrayList(componentTag + TAG_CONTAINER_ID).size(); index++)
		{
			// No ids are generated because all three are overwritten from the Bundle below.
			InputData inputData = new InputData(false);

			inputData.containerID = savedInstanceState.getIntegerArrayList(componentTag + TAG_CONTAINER_ID).get(index);
			inputData.imageButtonID = savedInstanceState.getIntegerArrayList(componentTag + TAG_IMAGE_ID).get(index);
			inputData.textID = savedInstanceState.getIntegerArrayList(componentTag + TAG_EDIT_ID).get(index);
			inputData.text = savedInstanceState.getStringArrayList(componentTag + TAG_EDIT_TEXT).get(index);

			doAdd(inputData, false);
		}
	}

	/**
	 * Holds the ids and text for one row before doAdd builds it; with generateID false the ids
	 * stay 0 until assigned.
	 */
	private class InputData
	{
		public int containerID;
		public int textID;
		public int imageButtonID;
		public String text;

		public InputData(Boolean generateID)
		{
			if (generateID)
			{
				containerID = DEViewUtil.getNewViewId();
				textID = DEViewUtil.getNewViewId();
				imageButtonID = DEViewUtil.getNewViewId();
			}
		}

		/**
		 * Always generates new ids, then stores the text.
		 */
		public InputData(String text)
		{
			this(true);

			this.text = text;
		}
	}

	/**
	 * References to one row's root, field and delete button, as found by getInputDataFromView.
	 */
	private class HolderData
	{
		public ViewGroup viewContainer;
		public EditText editText;
		public ImageButton imageButton;

		public HolderData(ViewGroup inputDataContainer, EditText editText, ImageButton imageButton)
		{
			this.viewContainer = inputDataContainer;
			this.editText = editText;
			this.imageButton = imageButton;
		}
	}

	/**
	 * Enables or disables the view and, when it is a ViewGroup, every descendant recursively.
	 */
	private void setEnabled(View view, boolean enabled)
	{
		boolean isViewGroup = ViewGroup.class.isAssignableFrom(view.getClass());
		view.setEnabled(enabled);
		if (isViewGroup)
		{
			ViewGroup layout = (ViewGroup) view;
			for (int i = 0; i < layout.getChildCount(); i++)
			{
				setEnabled(layout.getChildAt(i), enabled);
			}
		}
	}

	/**
	 * Applies to the whole component, including the title, add button and rows; readOnly is left
	 * unchanged.
	 */
	public void setChildEnabled(boolean value)
	{
		if (value)
		{
			setEnabled(this, true);
		}
		else
		{
			setEnabled(this, false);
		}
	}
}
