/*
 * Robolectric tests for three parts of the parents' app: the arriving screen that starts and
 * cancels a trip to school, the car list and car form, and the gate chooser. Each test drives real
 * screens and talks to a stub gateway server. Before each test, setup registers the "ALF1234"
 * code, enables arriving, grants the location permissions and turns on GPS. Screens are opened
 * with the helpers inherited from AppTest. Results are passed between screens by hand. Each test
 * then checks three things: what DELogin keeps on the device, which intents start or stop
 * DELocationService, and what the gateway's store holds afterwards.
 */
package com.zalrato.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.location.DELocationConstants;
import com.zalrato.parents.location.DELocationService;
import com.zalrato.parents.models.DECarColor;
import com.zalrato.parents.models.DECarData;
import com.zalrato.parents.models.DEGateData;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.views.DEArrivingView;
import com.zalrato.parents.views.DECarColorListView;
import com.zalrato.parents.views.DECarDetailView;
import com.zalrato.parents.views.DECarListView;
import com.zalrato.parents.views.DEGateListView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.stubs.gateway.GatewayServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ArrivingTest extends AppTest {
	/**
	 * Kept from setup so the location test can feed fixes through the same shadow LocationManager
	 * whose GPS provider setup enabled.
	 */
	private LocationManager locations;

	@Before
	public void logIn() {
		DEUserPreferences.setRegisterCode(context, "ALF1234");
		DELogin.setArrivingEnabled(context, true);
		// Permissions are granted on the shadow application, so any permission check the app makes
		// sees both location permissions as held.
		shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		locations = context.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** The arriving screen once its defaults (or the first car and gate) have loaded. */
	private DEArrivingView arriving() {
		DEArrivingView arriving = start(DEArrivingView.class);
		// The gate name and plate load separately from the progress bar. Waiting for all three
		// means callers read both fields only after loading is done.
		waitUntil(() -> !text(arriving, R.id.gateName).isEmpty() && !text(arriving, R.id.carPlate).isEmpty() && !shown(arriving, R.id.progressbar));
		return arriving;
	}

	/** Waits for the app to start the location service; returns the intent that started it. */
	private Intent locationServiceStarted() {
		// A one-element array lets the lambda, which can only capture effectively final locals,
		// record the matching intent.
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			// Drains every started-service intent queued so far. Intents for other services are
			// dropped, and when several target DELocationService, the last one wins.
			for (Intent i; (i = shadowOf((Application) context).getNextStartedService()) != null; ) {
				if (i.getComponent().getClassName().equals(DELocationService.class.getName())) found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Starts a trip on the arriving screen; returns the intent that starts the location service. */
	private Intent startTrip(DEArrivingView arriving) {
		arriving.findViewById(R.id.arrivingStart).performClick();
		// The screen finishes once the gateway accepts the trip. Only after that is the location
		// service expected to have started.
		waitUntil(arriving::isFinishing);
		return locationServiceStarted();
	}

	@Test
	public void tripStartsAndCancelStopsTheLocationService() throws Exception {
		DEArrivingView arriving = arriving();
		assertEquals("ABC1D23", text(arriving, R.id.carPlate));
		assertEquals("Portão principal", text(arriving, R.id.gateName));
		Intent service = startTrip(arriving);
		// A started trip finishes the screen with RESULT_OK for whoever opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(arriving).getResultCode());
		assertTrue(DELogin.isTripActive(context));
		assertEquals(DELogin.getTripId(context), service.getIntExtra("tripId", 0));
		// The default gate travels to the service as a JSON string extra, not as a parcel.
		assertEquals("Portão principal", new JSONObject(service.getStringExtra("defaultGate")).getString("name"));

		DEArrivingView again = arriving();
		// With a trip active, a second visit hides the start button and offers only cancel.
		assertFalse(shown(again, R.id.arrivingStart));
		again.findViewById(R.id.arrivingCancel).performClick();
		waitUntil(again::isFinishing);
		assertFalse(DELogin.isTripActive(context));
		// Cancelling both clears the device's trip and stops the location service.
		assertEquals(DELocationService.class.getName(), shadowOf((Application) context).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void tripAlreadyActiveIsShownAsMapped() {
		startTrip(arriving());
		// The device lost its trip while the gateway still has it active.
		DELogin.setTripId(context, 0);
		DEArrivingView arriving = arriving();
		// Clearing earlier dialogs makes latestAlert report only the alert raised by this click.
		ShadowAlertDialog.reset();
		arriving.findViewById(R.id.arrivingStart).performClick();
		waitUntil(() -> latestAlert() != null);
		assertEquals(context.getString(R.string.msg_err_trip_active), latestAlert());
		// The refusal keeps the screen open and leaves the device without a trip.
		assertFalse(arriving.isFinishing());
		assertFalse(DELogin.isTripActive(context));
	}

	@Test
	public void menuFollowsTheGatewaysTrip() {
		startTrip(arriving());
		int trip = DELogin.getTripId(context);
		// The device lost its trip while the gateway still has it: the menu takes it back.
		DELogin.setTripId(context, 0);
		DEMainMenu menu = start(DEMainMenu.class);
		// The menu starts the location service again with the gateway's trip id and stores that id
		// on the device.
		assertEquals(trip, locationServiceStarted().getIntExtra("tripId", 0));
		assertEquals(trip, DELogin.getTripId(context));
		// In this flavour the bottom left tile is the calendar: it never shows the trip subtitle.
		assertFalse(shown(menu, R.id.subTitleBottomLeft));

		// Cancelled, the trip is gone on the gateway; a device that still keeps one drops it.
		DEArrivingView arriving = arriving();
		arriving.findViewById(R.id.arrivingCancel).performClick();
		waitUntil(arriving::isFinishing);
		// Restoring the old id after the cancel leaves the device believing in a trip the gateway
		// has ended. The menu must notice this, clear the trip and stop the service.
		DELogin.setTripId(context, trip);
		start(DEMainMenu.class);
		waitUntil(() -> !DELogin.isTripActive(context));
		assertEquals(DELocationService.class.getName(), shadowOf((Application) context).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void locationIsSentUntilTheGateEndsTheTrip() throws Exception {
		Intent intent = startTrip(arriving());
		List<Integer> statuses = new ArrayList<>();
		// The receiver is registered before the service is built, so it also catches the
		// STATUS_TRIP_STARTED broadcast sent during startCommand.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				statuses.add(i.getIntExtra("status", 0));
			}
		}, new IntentFilter(DELocationConstants.ACTION_FOR_BROADCAST_UPDATES), Context.RECEIVER_NOT_EXPORTED);
		// The service is built with the very intent the arriving screen started, so it gets the
		// tripId and defaultGate extras.
		DELocationService service = Robolectric.buildService(DELocationService.class, intent).create().startCommand(0, 1).get();
		assertTrue(statuses.contains(DELocationConstants.STATUS_TRIP_STARTED));

		Location far = new Location(LocationManager.GPS_PROVIDER);
		far.setLatitude(-23.5600);
		far.setLongitude(-46.6400);
		far.setAccuracy(20);
		far.setTime(System.currentTimeMillis());
		// Both the wall-clock time and the elapsed-realtime time are set, so the fix carries a
		// current time on both clocks.
		far.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(far);
		waitUntil(() -> statuses.contains(DELocationConstants.STATUS_LOCATION_UPDATED));

		// Some 30 m from the main gate, within its 100 m perimeter.
		Location near = new Location(far);
		near.setLatitude(-23.5507);
		near.setLongitude(-46.6335);
		// A minute later: the listener was asked for one fix every 30 s.
		near.setTime(far.getTime() + 60000);
		near.setElapsedRealtimeNanos(far.getElapsedRealtimeNanos() + 60_000_000_000L);
		shadowOf(locations).simulateLocation(near);
		// Reaching the gate's perimeter makes the service stop itself, then broadcast
		// STATUS_TRIP_GOAL and post the arriving notification.
		waitUntil(() -> shadowOf(service).isStoppedBySelf());
		waitUntil(() -> statuses.contains(DELocationConstants.STATUS_TRIP_GOAL));
		NotificationManager notifications = context.getSystemService(NotificationManager.class);
		assertEquals(context.getString(R.string.msg_arriving_at_school),
				shadowOf(shadowOf(notifications).getNotification(0)).getContentText().toString());

		// The gateway keeps the location sent and has ended the trip.
		JSONObject trip = GatewayServer.store().getJSONArray("trips").getJSONObject(0);
		assertEquals("ended", trip.getString("status"));
		// The gateway holds a single location, the far fix at -23.56. The near fix ended the trip
		// rather than being appended.
		assertEquals(1, trip.getJSONArray("locations").length());
		assertEquals(-23.56, trip.getJSONArray("locations").getJSONObject(0).getDouble("latitude"), 1e-6);
	}

	// ---- cars ----

	private DECarListView cars() {
		DECarListView list = start(DECarListView.class);
		// Waiting for a non-empty adapter and a hidden progress bar means the gateway's car list
		// has been shown.
		waitUntil(() -> ((ListView) list.findViewById(R.id.carList)).getAdapter().getCount() > 0 && !shown(list, R.id.progressbar));
		return list;
	}

	private static DECarData car(DECarListView list, int position) {
		return (DECarData) ((ListView) list.findViewById(R.id.carList)).getAdapter().getItem(position);
	}

	private static int count(DECarListView list) {
		return ((ListView) list.findViewById(R.id.carList)).getAdapter().getCount();
	}

	/** Accepts the car form and waits for the gateway: the screen closes, or an alert shows. */
	private void accept(DECarDetailView detail) {
		ShadowAlertDialog.reset();
		shadowOf(detail).clickMenuItem(R.id.menu_accept);
		// Either outcome ends the wait, so callers check afterwards which one happened: a closed
		// screen or an alert.
		waitUntil(() -> detail.isFinishing() || latestAlert() != null);
	}

	/** Hands a finished screen's result back to the screen that started it for that intent. */
	private static void handBack(Activity caller, Intent request, Activity finished) {
		// Screens built one by one do not pass results to each other. The caller's
		// onActivityResult runs only through this call.
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	@Test
	public void carsAreAddedChangedAndRemoved() throws Exception {
		DECarListView list = cars();
		// The stub gateway starts with one car, plate ABC1D23.
		assertEquals(1, count(list));
		assertEquals("ABC1D23", car(list, 0).getPlate());

		shadowOf(list).clickMenuItem(R.id.menu_add);
		Intent add = nextStarted(list);
		DECarDetailView detail = follow(add);
		detail.findViewById(R.id.detailCar).performClick();
		Intent chooseColor = nextStarted(detail);
		DECarColorListView colors = follow(chooseColor);
		ListView colorList = colors.findViewById(R.id.carColorList);
		int red = 0;
		while (!"red".equals(((DECarColor) colorList.getAdapter().getItem(red)).getId())) red++;
		colorList.performItemClick(null, red, red);
		// Without handing the color back, the form would still show no color.
		handBack(detail, chooseColor, colors);
		assertEquals("Vermelho", text(detail, R.id.colorCar));
		((EditText) detail.findViewById(R.id.editTextPlate)).setText("XYZ9A87");
		((EditText) detail.findViewById(R.id.editTextModel)).setText("Kwid");
		accept(detail);
		assertTrue(detail.isFinishing());
		handBack(list, add, detail);
		// The new car is added to the open list from the form's result, making two rows.
		assertEquals(2, count(list));

		((ListView) list.findViewById(R.id.carList)).performItemClick(null, 1, 2);
		Intent open = nextStarted(list);
		DECarDetailView edit = follow(open);
		assertEquals("XYZ9A87", text(edit, R.id.editTextPlate));
		((EditText) edit.findViewById(R.id.editTextModel)).setText("Kwid Zen");
		accept(edit);
		handBack(list, open, edit);
		assertEquals("Kwid Zen", car(list, 1).getModel());

		// Stored on the gateway: a fresh list shows it.
		DECarListView fresh = cars();
		assertEquals(2, count(fresh));
		assertEquals("red", car(fresh, 1).getColor());
		assertEquals("Kwid Zen", car(fresh, 1).getModel());

		((ListView) fresh.findViewById(R.id.carList)).performItemClick(null, 1, 2);
		open = nextStarted(fresh);
		DECarDetailView remove = follow(open);
		shadowOf(remove).clickMenuItem(R.id.menu_discard);
		// Discarding asks for confirmation first. Only the positive button sends the removal.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(remove::isFinishing);
		handBack(fresh, open, remove);
		assertEquals(1, count(fresh));
		// Both the open list, updated from the result, and a reloaded list are back to the single
		// original car.
		assertEquals(1, count(cars()));
	}

	@Test
	public void emptyPlateIsRefusedAndAStaleCarIsShownAsMapped() throws Exception {
		DECarDetailView empty = start(DECarDetailView.class);
		((EditText) empty.findViewById(R.id.editTextModel)).setText("Kwid");
		shadowOf(empty).clickMenuItem(R.id.menu_accept);
		// The empty plate is caught on the form itself. It shows an error on the plate field and
		// the screen stays open.
		assertEquals(context.getString(R.string.msg_err_car_plate_empty), String.valueOf(((EditText) empty.findViewById(R.id.editTextPlate)).getError()));
		assertFalse(empty.isFinishing());

		// Two screens on the same car: removed on one, the other's change is refused.
		DECarListView list = cars();
		ListView rows = list.findViewById(R.id.carList);
		// The same row is opened twice, so two forms edit one car.
		rows.performItemClick(null, 0, 1);
		DECarDetailView first = follow(nextStarted(list));
		rows.performItemClick(null, 0, 1);
		DECarDetailView second = follow(nextStarted(list));
		shadowOf(first).clickMenuItem(R.id.menu_discard);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(first::isFinishing);
		accept(second);
		// The gateway refuses the change to the removed car with msg_err_car_invalid, and the form
		// stays open.
		assertEquals(context.getString(R.string.msg_err_car_invalid), latestAlert());
		assertFalse(second.isFinishing());
	}

	// ---- gates ----

	/** Picks the school's second gate, "Portão lateral", in the list the arriving screen opens. */
	private void pickSideGate(DEArrivingView arriving) throws Exception {
		arriving.findViewById(R.id.detailGate).performClick();
		Intent choose = nextStarted(arriving);
		DEGateListView gates = follow(choose);
		ListView list = gates.findViewById(R.id.gateList);
		// The stub school has two gates. Waiting for both ensures row 1 exists before it is
		// tapped.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 2);
		handBack(arriving, choose, gates);
	}

	@Test
	public void chosenGateIsHandedBackAndSaved() throws Exception {
		DEArrivingView arriving = arriving();
		pickSideGate(arriving);
		assertEquals("Portão lateral", text(arriving, R.id.gateName));
		// Starting the trip sends the chosen gate, and the gateway keeps it as the default.
		startTrip(arriving);

		// The gateway keeps the choice as the default, which a fresh screen loads.
		DELogin.setDefaultGate(context, new DEGateData());
		assertEquals("Portão lateral", text(arriving(), R.id.gateName));
	}

	@Test
	public void unknownGateIsShownAsMapped() throws Exception {
		DEArrivingView arriving = arriving();
		pickSideGate(arriving);
		// The school removes the chosen gate before the trip starts.
		GatewayServer.store().getJSONArray("gates").remove(1);
		// Clearing earlier dialogs makes latestAlert report only the alert raised by the start
		// click.
		ShadowAlertDialog.reset();
		arriving.findViewById(R.id.arrivingStart).performClick();
		waitUntil(() -> latestAlert() != null);
		assertEquals(context.getString(R.string.msg_err_gate_invalid), latestAlert());
		// The refused start leaves no trip on the device.
		assertFalse(DELogin.isTripActive(context));
	}
}
