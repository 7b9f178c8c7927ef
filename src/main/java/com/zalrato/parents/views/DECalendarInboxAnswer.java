package com.zalrato.parents.views;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DECalendarInboxAdapter;
import com.zalrato.parents.controlers.DECalendarConfirm;
import com.zalrato.parents.controlers.DECalendarDecline;
import com.zalrato.parents.database.DEDatabaseParents;
import com.zalrato.parents.models.DECalendarConfirmation;
import com.zalrato.parents.models.DECalendarEvent;
import com.zalrato.parents.models.DECalendarEventConfirmation;

/**
 * DECalendarInboxAnswer
 * 
 * View for showing and handling "Inbox Answer Calendarings".
 * 
 */
public class DECalendarInboxAnswer extends Fragment implements DEServiceFragment.ServiceCallback,
		DECalendarInboxAdapter.DECalendarInboxAdapterListener {

	/**
	 * Controls
	 */
	private ProgressDialog progressDialog;
	private ListView listViewEvents;
	private DECalendarInboxAdapter adapterCalendar;
	private Parcelable state;

	/**
	 * Fragments
	 */
	private DECalendarConfirm calendarConfirm;
	private DECalendarDecline calendarDecline;

	/**
	 * onCreateView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			/*
			 * inflate
			 */
			View view = inflater.inflate(R.layout.view_calendar_inbox_answer,
					container, false);

			/*
			 * restore list position
			 */
			if (savedInstanceState != null
					&& savedInstanceState.containsKey("listView")) {
				state = savedInstanceState.getParcelable("listView");
			}

			return view;
		} catch (Exception ex) {
			(new DEBug(this.getClass().getSimpleName(), "onCreateView", ex))
					.doReportBug();
		}
		return null;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		try {
			/*
			 * Init
			 */
			doInitFragments();
			doInitControls();
			doLoadEvents();

			/*
			 * Restore list position
			 */
			if (state != null) {
				listViewEvents.onRestoreInstanceState(state);
			}
		} catch (Exception ex) {
			(new DEBug(this.getClass().getSimpleName(), "onResume", ex))
					.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(getActivity(), ex);
		}

		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		try {
			/*
			 * Save position
			 */
			state = listViewEvents.onSaveInstanceState();
		} catch (Exception ex) {
			(new DEBug(this.getClass().getSimpleName(), "onPause", ex))
					.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(getActivity(), ex);
		}

		super.onPause();
	}

	/**
	 * onSaveInstanceState
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			/*
			 * save position
			 */
			state = listViewEvents.onSaveInstanceState();
			outState.putParcelable("listView", state);
		} catch (Exception ex) {
			(new DEBug(this.getClass().getSimpleName(), "onSaveInstanceState",
					ex)).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(getActivity(), ex);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * doInitFragments
	 */
	private void doInitFragments() throws Exception {
		if (adapterCalendar == null) {
			adapterCalendar = new DECalendarInboxAdapter(this, getActivity());
		}
		if (calendarConfirm == null) {
			calendarConfirm = new DECalendarConfirm(this, getActivity());
		}
		if (calendarDecline == null) {
			calendarDecline = new DECalendarDecline(this, getActivity());
		}
	}

	/**
	 * doInitControls
	 */
	private void doInitControls() throws Exception {
		/*
		 * ListView
		 */
		listViewEvents = (ListView) getActivity().findViewById(
				R.id.listViewEventsInboxAnswer);
		listViewEvents.setAdapter(adapterCalendar);

		/*
		 * Dialogs
		 */
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
		}
	}

	/**
	 * doLoadEvents
	 */
	private void doLoadEvents() throws Exception {
		adapterCalendar.clear();
		DEDatabaseParents db = new DEDatabaseParents(getActivity());
		for (DECalendarEventConfirmation eventConfirmation : db
				.getEventsInboxAnswered()) {
			adapterCalendar.add(eventConfirmation);
		}
		adapterCalendar.notifyDataSetChanged();
	}

	/**
	 * doUpdateEventRead
	 */
	public void doUpdateEventRead(Integer idStudent, Integer idEvent,
			Boolean isConfirmed) throws Exception {
		DEDatabaseParents db = new DEDatabaseParents(getActivity());
		DECalendarEvent event = db.getEvent(idEvent);
		for (DECalendarConfirmation confirmation : event.getConfirmationList()) {
			if (confirmation.getIdStudent().equals(idStudent)) {
				confirmation.setIsNew(false);
				confirmation.setIsConfirmed(isConfirmed);
				break;
			}
		}
		db.doUpdateEvent(event);

		/*
		 * load events
		 */
		doLoadEvents();
	}

	/**
	 * onAcceptEvent
	 */
	@Override
	public void onAcceptEvent(
			DECalendarEventConfirmation eventConfirmationSelected) {
		try {
			/*
			 * Do service
			 */
			calendarConfirm.setIdEvent(eventConfirmationSelected.getEvent()
					.getIdEvent());
			calendarConfirm.setIdStudent(eventConfirmationSelected
					.getConfirmation().getIdStudent());
			calendarConfirm.doExecute();
		} catch (Exception ex) {
			(new DEBug(this.getClass().getSimpleName(), "onAcceptEvent", ex))
					.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(getActivity(), ex);
		}
	}

	/**
	 * onDeclineEvent
	 */
	@Override
	public void onDeclineEvent(
			DECalendarEventConfirmation eventConfirmationSelected) {
		try {
			/*
			 * Do service
			 */
			calendarDecline.setIdEvent(eventConfirmationSelected.getEvent()
					.getIdEvent());
			calendarDecline.setIdStudent(eventConfirmationSelected
					.getConfirmation().getIdStudent());
			calendarDecline.doExecute();
		} catch (Exception ex) {
			(new DEBug(this.getClass().getSimpleName(), "onDeclineEvent", ex))
					.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(getActivity(), ex);
		}
	}

	/**
	 * onServiceStart
	 */
	@Override
	public void onServiceStart(DEServiceCaller serviceCaller) {
		try {
			// Determine which service is running
			if (serviceCaller instanceof DECalendarConfirm) {
				calendarConfirm = (DECalendarConfirm) serviceCaller;
				progressDialog.setMessage(getString(R.string.msg_calendar_accpeting));
			} else if (serviceCaller instanceof DECalendarDecline) {
				calendarDecline = (DECalendarDecline) serviceCaller;
				progressDialog.setMessage(getString(R.string.msg_calendar_declining));
			}

			// Show progress dialog
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		} catch (Exception ex) {
			(new DEBug(this.getClass().getSimpleName(), "onServiceStart", ex))
					.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(getActivity(), ex);
		}
	}

	/**
	 * onServiceCancel
	 */
	@Override
	public void onServiceCancel(final DEServiceCaller serviceCaller) {
		try {
			// Determine which service is running
			if (serviceCaller instanceof DECalendarConfirm) {
				calendarConfirm = (DECalendarConfirm) serviceCaller;
			} else if (serviceCaller instanceof DECalendarDecline) {
				calendarDecline = (DECalendarDecline) serviceCaller;
			}

			// Hide dialog
			progressDialog.dismiss();

			// Show timeout dialog
			DEWindowHelper.showDialogTimeout(getActivity(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int buttonId) {
							try {
								// retry
								if (serviceCaller instanceof DECalendarConfirm) {
									serviceCaller.doCallService();
								} else if (serviceCaller instanceof DECalendarDecline) {
									serviceCaller.doCallService();
								}
							} catch (Exception ex) {
								(new DEBug(getClass().getSimpleName(),
										"onServiceCancel", ex)).doReportBug();
								DEWindowHelper.showDialogUnexpectedError(
										getActivity(), ex);
							}
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int buttonId) {
							getActivity().finish();
						}
					});
		} catch (Exception ex) {
			(new DEBug(this.getClass().getSimpleName(), "onServiceCancel", ex))
					.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(getActivity(), ex);
		}
	}

	/**
	 * onServiceFinish
	 */
	@Override
	public void onServiceFinish(DEServiceCaller from) {
		try {
			if (from instanceof DECalendarConfirm) {
				// Hide dialog
				progressDialog.dismiss();

				// Check for error
				calendarConfirm = (DECalendarConfirm) from;
				if (!calendarConfirm.getServiceResponse().isResponseOk()) {
					DEWindowHelper
							.showDialogAlert(
									getActivity(),
									calendarConfirm
											.getServiceResponse()
											.getServiceError()
											.getMappedErrorMessage(getActivity()),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int buttonId) {
										}
									});
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.msg_calendar_accpeted),
							Toast.LENGTH_SHORT).show();

					// Update event
					doUpdateEventRead(calendarConfirm.getIdStudent(),
							calendarConfirm.getIdEvent(), true);
				}
			} else if (from instanceof DECalendarDecline) {
				// Hide dialog
				progressDialog.dismiss();

				// Check for error
				calendarDecline = (DECalendarDecline) from;
				if (!calendarDecline.getServiceResponse().isResponseOk()) {
					DEWindowHelper
							.showDialogAlert(
									getActivity(),
									calendarDecline
											.getServiceResponse()
											.getServiceError()
											.getMappedErrorMessage(getActivity()),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int buttonId) {
										}
									});
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.msg_calendar_declined),
							Toast.LENGTH_SHORT).show();

					// Update event
					doUpdateEventRead(calendarDecline.getIdStudent(),
							calendarDecline.getIdEvent(), false);
				}
			}
		} catch (Exception ex) {
			(new DEBug(this.getClass().getSimpleName(), "onServiceFinish", ex))
					.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(getActivity(), ex);
		}
	}
}
