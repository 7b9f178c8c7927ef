package com.zalrato.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.volley.DEVolleyCallback;
import com.zalrato.parents.controlers.DEMenuUpdatesLoader;
import com.zalrato.parents.views.DELoginView;
import com.zalrato.parents.volley.DELocationSend;

import org.json.JSONObject;
import org.junit.Test;

/** The three ways the app talks to its gateway, through the real classes to the stand-in and back. */
public class GatewayTest extends AppTest {
	private final DEServiceCaller[] finished = new DEServiceCaller[1];

	private final DEServiceFragment.ServiceCallback callback = new DEServiceFragment.ServiceCallback() {
		public void onServiceStart(DEServiceCaller caller) {
		}

		public void onServiceCancel(DEServiceCaller caller) {
		}

		public void onServiceFinish(DEServiceCaller caller) {
			finished[0] = caller;
		}
	};

	private Activity loggedIn() {
		DEUserPreferences.setRegisterCode(context, "ALF1234");
		return start(DELoginView.class);
	}

	private DEServiceCaller run(DEServiceCaller caller) {
		finished[0] = null;
		caller.setServiceCallback(callback);
		caller.doExecute();
		waitUntil(() -> finished[0] == caller);
		return caller;
	}

	@Test
	public void jsonAndJacksonCallsComeBackParsed() {
		Activity activity = loggedIn();
		DEMenuUpdatesLoader loader = (DEMenuUpdatesLoader) run(new DEMenuUpdatesLoader(activity));
		assertTrue(loader.getServiceResponse().isResponseOk());
		assertTrue(loader.getMenuUpdates().getNotificationCount() > 0);

		DEServiceCaller jackson = run(new DEMenuUpdatesLoader(activity) {
			{
				useJackson = true;
			}
		});
		assertTrue(jackson.getServiceResponse().isResponseOk());
	}

	@Test
	public void unknownRegisterCodeComesBackAsER05() {
		Activity activity = loggedIn();
		DEUserPreferences.setRegisterCode(context, "ZZZ0000");
		DEServiceCaller caller = run(new DEMenuUpdatesLoader(activity));
		assertFalse(caller.getServiceResponse().isResponseOk());
		assertEquals(context.getString(R.string.msg_err_register_code_invalid),
				caller.getServiceResponse().getServiceError().getMappedErrorMessage(activity));
	}

	@Test
	public void volleyCallComesBackParsed() throws Exception {
		DEUserPreferences.setRegisterCode(context, "ALF1234");
		DEServiceResponse[] answer = new DEServiceResponse[1];
		Location location = new Location("gps");
		location.setLatitude(-23.5);
		location.setLongitude(-46.6);
		new DELocationSend().post(context, location, new DEVolleyCallback() {
			public void onRequestResponse(DEServiceResponse response, JSONObject json) {
				answer[0] = response;
			}

			public void onRequestError(Exception error) {
			}
		});
		waitUntil(() -> answer[0] != null);
		// No trip is active for this code: the stand-in's refusal comes back decrypted and parsed.
		assertFalse(answer[0].isResponseOk());
		assertEquals("ER57", answer[0].getServiceError().getCode());
	}
}
