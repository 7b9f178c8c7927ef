/*
 * Renders a mixed calendar list held by a DECalendarHolder, with week headers, day rows, month
 * banners, a loading block and a no-results row, choosing the layout by the runtime class of each
 * item. A day row is rebuilt on every bind. One event row is inflated into the day's container for
 * each event, and each event row gets one accept row for each of its destinations. Tapping accept
 * or decline marks the destination pending, starts a DECalendarConfirmer and shows a progress bar.
 * When that service finishes, notifyDataSetChanged rebinds the rows from the destination's updated
 * status. setCalendarHolder must be called before the list asks for its count or items.
 */
package com.zalrato.parents.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.views.DECustomToggleButton;
import com.zalrato.common.views.DETextView;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DECalendarConfirmRead;
import com.zalrato.parents.controlers.DECalendarConfirmer;
import com.zalrato.parents.models.DECalendarDay;
import com.zalrato.parents.models.DECalendarDestination;
import com.zalrato.parents.models.DECalendarEvent2;
import com.zalrato.parents.models.DECalendarHolder;
import com.zalrato.parents.models.DECalendarMonth;
import com.zalrato.parents.models.DECalendarWeek;
import com.zalrato.parents.models.DELoadingBlock;
import com.zalrato.parents.models.DENoSearchResult;
import com.zalrato.parents.views.DEAttachmentDownloadAndView;

import java.util.Locale;

public class DECalendarEventsAdapterNew extends BaseAdapter {
	/**
	 * Source of every item. getCount and getItem read its calendar list directly, and the setter
	 * below does not notify the list, so callers must refresh after replacing it.
	 */
	private DECalendarHolder calendarHolder;

	public DECalendarHolder getCalendarHolder() {
		return calendarHolder;
	}
	public void setCalendarHolder(DECalendarHolder calendarHolder) {
		this.calendarHolder = calendarHolder;
	}
	@Override
	public int getViewTypeCount() {
		// Covers the type codes 0 to 4 returned by getItemViewType.
		return 6;
	}
	@Override
	public int getCount() {
		return calendarHolder.getCalendarList().size();
	}
	@Override
	public Object getItem(int position) {
		return calendarHolder.getCalendarList().get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move when items are inserted or removed.
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		// Maps each item class to a code that lines up with the inflation branches in getView, so
		// the list hands back a convertView of the same layout. For example, a DECalendarDay gives
		// 1 and is bound to row_calendar_day_new.
		Object object = getItem(position);
		
		if(object instanceof DECalendarWeek){
			return 0;
		}else if (object instanceof DECalendarDay) {
			return 1;
		}else if(object instanceof DECalendarMonth){
			return 2;
		}else if (object instanceof DELoadingBlock) {
			return 3;
		}else if (object instanceof DENoSearchResult) {
			return 4;
		}
		
		return 55;// nunca deverá ocorrer, em caso de erro, se chegar vai causar um Force Close.
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rootView = convertView;
		Context context = parent.getContext();
		// The configuration locale is passed to every formatter, so week, day and month names
		// follow the device language.
		Locale locale = context.getResources().getConfiguration().locale;
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Object object = getItem(position);

		// Inflates only when nothing is recycled; a recycled view is reused as is, and
		// getItemViewType is what matches its layout to the item.
		if (rootView == null) {
			if (object instanceof DECalendarWeek) {
				rootView = vi.inflate(R.layout.row_calendar_week, parent, false);
			} else if (object instanceof DECalendarDay) {
				rootView = vi.inflate(R.layout.row_calendar_day_new, parent, false);
			} else if (object instanceof DECalendarMonth) {
				rootView = vi.inflate(R.layout.row_calendar_month, parent, false);
			} else if (object instanceof DELoadingBlock) {
				rootView = vi.inflate(R.layout.row_loading_posts, parent, false);
			} else if (object instanceof DENoSearchResult) {
				rootView = vi.inflate(R.layout.row_no_search_result, parent, false);
			} else {
				rootView = null;
			}
		}

		// Loading and no-result rows need no binding, so only week, day and month rows are filled
		// with data.
		if (rootView != null) {
			if(object instanceof DECalendarWeek){
				DECalendarWeek week = (DECalendarWeek)object;
				DETextView calendarWeek = (DETextView) rootView.findViewById(R.id.calendar_week);
				calendarWeek.setText(week.getFormatedText(locale));
			} else if (object instanceof DECalendarDay) {
				// The day row needs the inflater as well, because its events and destinations are
				// built as child views.
				this.fillCalendarDay(context,locale, vi, rootView, (DECalendarDay)object);
			} else if (object instanceof DECalendarMonth) {
				this.fillCalendarMonth(locale, (DECalendarMonth)object, rootView);
			}
		}
		
		return rootView; 
	}
	private void fillCalendarMonth(Locale locale, DECalendarMonth calendarMonth, View rootView){
		DETextView month = (DETextView) rootView.findViewById(R.id.calendar_month);
		month.setText(calendarMonth.getMonthName(locale));
		
		ImageView monthImage = (ImageView) rootView.findViewById(R.id.calendar_month_image);
		monthImage.setImageResource(calendarMonth.getMonthResourceId());
	}
	/**
	 * Removes children from last to first so the indexes of the remaining children do not shift
	 * during the loop; a null group is ignored.
	 */
	private void clearViewChildren(ViewGroup viewGroup){
		if(viewGroup !=null ){
			for(int i = viewGroup.getChildCount() - 1 ; i>=0; i-- ){
				viewGroup.removeViewAt(i);
			}
		}
	}
	/**
	 * Sets the destination to PENDING_CONFIRM or PENDING_DECLINE before the request, so any rebind
	 * during the call shows the progress state. It then runs the confirmer with the row's Activity
	 * and hides both buttons at once. The row's context must be an Activity, or the cast throws
	 * ClassCastException.
	 */
	private void confirmEvent(DECalendarDestination destination, View rootView, boolean isConfirmed){
		DECustomToggleButton btnDecline = (DECustomToggleButton) rootView.findViewById(R.id.decline_button);
		DECustomToggleButton btnAccept = (DECustomToggleButton) rootView.findViewById(R.id.accept_button);
		ProgressBar confirmProgress =  (ProgressBar) rootView.findViewById(R.id.confirm_progress);
		
		if(isConfirmed){
			destination.setConfirmStatus(DECalendarDestination.ConfirmStatus.PENDING_CONFIRM);
		}else{
			destination.setConfirmStatus(DECalendarDestination.ConfirmStatus.PENDING_DECLINE);
		}
		new DECalendarConfirmer(new DEServiceFragment.ServiceCallback() {
			
			@Override
			public void onServiceStart(DEServiceCaller ds) {
			}
			
			@Override
			public void onServiceCancel(DEServiceCaller ds) {
			}
			
			@Override
			public void onServiceFinish(DEServiceCaller ds) {
				// The finish callback rebuilds the day rows from the destination's new status; the
				// start and cancel callbacks do nothing.
				DECalendarEventsAdapterNew.this.notifyDataSetChanged();
			}
		}, (Activity)rootView.getContext(),destination ).doExecute(); 
		
		// These view changes are made directly, because the status set above only reaches the
		// screen on the next rebind.
		confirmProgress.setVisibility(View.VISIBLE);
		btnAccept.setVisibility(View.GONE);
		btnDecline.setVisibility(View.GONE);
	}
	/**
	 * Appends one accept row for each destination of the event. eventDestinations comes from a
	 * freshly inflated event row, so it starts empty and is never cleared here.
	 */
	private void fillEventConfirmation(LayoutInflater vi,
			ViewGroup eventDestinations, DECalendarEvent2 calendarOpen) {

		for (DECalendarDestination destination : calendarOpen.getDestinations()) {
			final View rootView = vi.inflate(R.layout.row_calendar_event_accept, eventDestinations, false);
			rootView.setTag(destination);

			ProgressBar confirmProgress = (ProgressBar) rootView.findViewById(R.id.confirm_progress);
			ImageView destinationAvatar = (ImageView) rootView.findViewById(R.id.destination_avatar);
			destination.putInView(destinationAvatar);

			ImageView confirmStatus = (ImageView) rootView.findViewById(R.id.confirm_status);
			// Shows the done icon for CONFIRMED and the not-done icon for DECLINED; NEW and the
			// pending states hide the icon.
			if (destination.getConfirmStatus() == DECalendarDestination.ConfirmStatus.CONFIRMED) {
				confirmStatus.setVisibility(View.VISIBLE);
				confirmStatus.setImageResource(R.drawable.ic_done);
			} else if (destination.getConfirmStatus() == DECalendarDestination.ConfirmStatus.DECLINED) {
				confirmStatus.setVisibility(View.VISIBLE);
				confirmStatus.setImageResource(R.drawable.ic_not_done);
			} else {
				confirmStatus.setVisibility(View.GONE);
			}

			DETextView destinationName = (DETextView) rootView.findViewById(R.id.destination_name);
			destinationName.setText(destination.getName());

			final DECustomToggleButton btnDecline = (DECustomToggleButton) rootView.findViewById(R.id.decline_button);
			final DECustomToggleButton btnAccept = (DECustomToggleButton) rootView.findViewById(R.id.accept_button);

			btnAccept.setTag(destination);
			btnDecline.setTag(destination);

			// Both listeners capture this loop's destination and row, so a tap acts on the
			// destination the row was built for.
			btnAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DECalendarEventsAdapterNew.this.confirmEvent(destination, rootView, true);
				}
			});
			btnDecline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DECalendarEventsAdapterNew.this.confirmEvent(destination, rootView, false);
				}
			});

			LinearLayout confirmFrame = (LinearLayout) rootView.findViewById(R.id.confirm_frame);

			// The frame follows the event-level flag, but the buttons inside are set up only when
			// the destination's own flag is also open. For example, an open event with a closed
			// destination shows the frame with the buttons in their layout defaults.
			confirmFrame.setVisibility(calendarOpen.isConfirmationOpened() ? View.VISIBLE : View.GONE);
			if (destination.isConfirmationOpened()) {
				// The check state mirrors the stored answer: NEW leaves both unchecked, pending
				// states hide the buttons behind the progress bar, and CONFIRMED or DECLINED
				// checks only the matching button.
				switch (destination.getConfirmStatus()) {
				case NEW:
					btnAccept.setChecked(false);
					btnDecline.setChecked(false);
					btnAccept.setVisibility(View.VISIBLE);
					btnDecline.setVisibility(View.VISIBLE);
					confirmProgress.setVisibility(View.GONE);
					break;
				case PENDING_CONFIRM:
				case PENDING_DECLINE:
					btnAccept.setVisibility(View.GONE);
					btnDecline.setVisibility(View.GONE);
					confirmProgress.setVisibility(View.VISIBLE);
					break;
				case CONFIRMED:
					btnAccept.setChecked(true);
					btnDecline.setChecked(false);
					btnAccept.setVisibility(View.VISIBLE);
					btnDecline.setVisibility(View.VISIBLE);
					confirmProgress.setVisibility(View.GONE);
					break;
				case DECLINED:
					btnAccept.setChecked(false);
					btnDecline.setChecked(true);
					btnAccept.setVisibility(View.VISIBLE);
					btnDecline.setVisibility(View.VISIBLE);
					confirmProgress.setVisibility(View.GONE);
					break;
				}
			}

			eventDestinations.addView(rootView);
		}
	}
	/**
	 * Fills the header texts, then rebuilds the event list from scratch. For each event it
	 * inflates a row_calendar_event_new, binds it, builds its destinations through
	 * fillEventConfirmation and appends it. The context must be an Activity, because the click
	 * handlers and service calls cast it.
	 */
	private void fillCalendarDay(final Context context, Locale locale, LayoutInflater vi, View rootView,
			DECalendarDay calendarDay) {

		DETextView dayMonth = (DETextView) rootView.findViewById(R.id.day_month);
		DETextView dayNumber = (DETextView) rootView.findViewById(R.id.day_number);
		DETextView calendarText = (DETextView) rootView.findViewById(R.id.day_text);

		dayMonth.setText(calendarDay.getShortMonth(locale));
		dayNumber.setText(calendarDay.getDayNum(locale));
		calendarText.setText(calendarDay.getShortDay(locale));

		LinearLayout eventList = (LinearLayout) rootView.findViewById(R.id.day_events);
		// Needed because the row may be recycled from another day; without it, the old events
		// would stay above the new ones.
		this.clearViewChildren(eventList);

		for (DECalendarEvent2 calendarEvent : calendarDay.getEvents()) {
			View rowCalendarEvent = vi.inflate(R.layout.row_calendar_event_new, eventList, false);
			rowCalendarEvent.setTag(calendarEvent);

			final RelativeLayout googleMeetButton = (RelativeLayout) rowCalendarEvent.findViewById(R.id.google_meet_button);	

			googleMeetButton.setTag(calendarEvent);
			// The conference button shows only when the calendar status equals READY and the link
			// is non-empty. Both getters must return non-null, or equals and isEmpty throw.
			googleMeetButton.setVisibility(calendarEvent.getGoogleCalendarStatus().equals("READY")  && !calendarEvent.getConferenceLink().isEmpty() ? View.VISIBLE : View.GONE);
			googleMeetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the event from the tag at click time and opens its conference link
					// with an ACTION_VIEW intent.
					DECalendarEvent2 calendarEvent = (DECalendarEvent2) v.getTag();
					Intent meetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(calendarEvent.getConferenceLink()));
					((Activity) context).startActivity(meetIntent);
				}
			});

			View newMessageFlag = rowCalendarEvent.findViewById(R.id.new_event_flag);
			// The flag shows for events that are new or still await the user's answer; only new
			// events also start a DECalendarConfirmRead call.
			newMessageFlag.setVisibility(calendarEvent.isNew() || calendarEvent.userShouldAnswer() ? View.VISIBLE : View.GONE);
			if (calendarEvent.isNew()) {
				new DECalendarConfirmRead((Activity) context, calendarEvent).doExecute();
			}

			ImageView eventTypeIcon = (ImageView) rowCalendarEvent.findViewById(R.id.event_type_icon);
			calendarEvent.iconToView(eventTypeIcon);

			DETextView eventName = (DETextView) rowCalendarEvent.findViewById(R.id.event_name);
			eventName.setText(calendarEvent.getName());

			DETextView eventAnswerTill = (DETextView) rowCalendarEvent.findViewById(R.id.event_answer_till);
			// The answer-by line shows only when confirmation is both required and open. Its text
			// is the answerTill string, a colon and the due date formatted for the context.
			if (calendarEvent.isConfirmationRequired() && calendarEvent.isConfirmationOpened()) {
				eventAnswerTill.setVisibility(View.VISIBLE);
				String answerFormat = context.getResources().getString(R.string.answerTill);
				eventAnswerTill.setText(String.format("%s: %s", answerFormat, calendarEvent.getConfirmDueDate().getDateFormatLocale(context)));
			} else {
				eventAnswerTill.setVisibility(View.GONE);
			}

			final ImageView calendarAttachment = (ImageView) rowCalendarEvent.findViewById(R.id.calendar_attachment);
			final ProgressBar attachmentProgress = (ProgressBar) rowCalendarEvent.findViewById(R.id.attachment_progress);

			// The icon is visible only for events with an attachment; a click downloads and views
			// it through DEAttachmentDownloadAndView.
			calendarAttachment.setVisibility(calendarEvent.hasAttachment() ? View.VISIBLE : View.GONE);
			calendarEvent.putInImageView(calendarAttachment);
			calendarAttachment.setTag(calendarEvent);
			calendarAttachment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View clickedView) {

					DECalendarEvent2 calendarEvent = (DECalendarEvent2) clickedView.getTag();

					// The helper gets the Activity, mime type, URL, media id and the fixed label
					// EventImage. Its listener swaps the icon for the progress bar while the
					// download runs.
					DEAttachmentDownloadAndView downloadAndView = new DEAttachmentDownloadAndView(
							(Activity) context, calendarEvent.getMimeType(), calendarEvent.getMediaURL(),
							calendarEvent.getIdMedia(), "EventImage");
					downloadAndView.setListener(new DEAttachmentDownloadAndView.Listener() {

						@Override
						public void onStartDownload() {
							calendarAttachment.setVisibility(View.GONE);
							attachmentProgress.setVisibility(View.VISIBLE);
						}

						@Override
						public void onFinishDownload() {
							calendarAttachment.setVisibility(View.VISIBLE);
							attachmentProgress.setVisibility(View.GONE);
						}
					});

					downloadAndView.doExecute();
				}
			});

			DETextView eventDescription = (DETextView) rowCalendarEvent.findViewById(R.id.event_description);
			String description = calendarEvent.getDescription();
			// Hidden when null, empty or the literal string "null"; the location below follows the
			// same rule.
			if (description == null || description.isEmpty() || description.equals("null")) {
				eventDescription.setVisibility(View.GONE);
			} else {
				eventDescription.setVisibility(View.VISIBLE);
				eventDescription.setText(description);
			}

			DETextView eventLocation = (DETextView) rowCalendarEvent.findViewById(R.id.event_location);
			String location = calendarEvent.getLocation();
			if (location == null || location.isEmpty() || location.equals("null")) {
				eventLocation.setVisibility(View.GONE);
			} else {
				eventLocation.setVisibility(View.VISIBLE);
				eventLocation.setText(location);
			}

			DETextView eventHour = (DETextView) rowCalendarEvent.findViewById(R.id.event_hour);
			// Timed events show the time_from string, the start time, the time_till string and the
			// finish time; all-day events hide the line.
			if (!calendarEvent.isAllDay()) {
				eventHour.setVisibility(View.VISIBLE);
				String timeFrom = context.getString(R.string.time_from);
				String timeTill = context.getString(R.string.time_till);
				eventHour.setText(String.format("%s %s %s %s", timeFrom, calendarEvent.getStartTime().toString(), timeTill,
						calendarEvent.getFinishTime().toString()));
			} else {
				eventHour.setVisibility(View.GONE);
			}

			LinearLayout eventDestinations = (LinearLayout) rowCalendarEvent.findViewById(R.id.confirm_list);
			// Destination rows are added before the event row is attached to the day list.
			this.fillEventConfirmation(vi, eventDestinations, calendarEvent);
			eventList.addView(rowCalendarEvent);
		}
	}
}
