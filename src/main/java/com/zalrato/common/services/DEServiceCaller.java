/*
 * Base for one remote call: a subclass supplies the request parameters and handles the result, and
 * this class posts them to a gateway address under a class name and method name, then turns the
 * reply into a DEServiceResponse. The constructor finds or creates a DEServiceFragment through the
 * Activity's FragmentManager and reads the register code and no-commit flag from
 * DEUserPreferences. doExecute passes the caller and a callback to that fragment. doCallService
 * does the post through the org.json or the Jackson path, maps a lack of connectivity and failures
 * to error responses, and in every case schedules onServiceFinished on the UI thread.
 * serviceResponse and timeout are written during doCallService and read by that UI callback and by
 * callers.
 */
package com.zalrato.common.services;

import android.app.Activity;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.logger.DELogger;
import com.zalrato.common.preferences.DEUserPreferences;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

public abstract class DEServiceCaller {
	/**
	 * The class and method names are sent with every post and also form the service tag.
	 */
	protected String serviceMethodName;
	protected String serviceClassName;
	private String registerCode;
	protected Activity activity;
	protected DEServiceFragment serviceFragment;
    /**
     * Default target address; subclasses can change it through this field or by overriding
     * getServiceAddress.
     */
    protected String serviceAddress = "https://service-host.example/services/gateway.php";
    protected DEServiceResponse serviceResponse;
	protected DEServiceFragment.ServiceCallback callback;
    /**
     * Reset at the start of each call and set only when the socket times out.
     */
    protected boolean timeout = false;
    /**
     * Captured once in the constructor, so later changes to the preference do not affect this
     * instance.
     */
    protected Boolean noCommit = false;
	/**
	 * Keeps tags distinct for callers that share a class and method.
	 */
	private String uniqueTag;
	protected boolean multipleThreadsEnabled = false;
    protected boolean useJackson = false;
    /**
     * A no-op default, so both post paths can always pass an observer.
     */
    protected DEConnectionProgressObserver progressObserver = new DEConnectionProgressObserver() {
        @Override
        public void onUploadProgress(final int progress) {
        }

        @Override
        public void onDownloadProgress(final int progress) {
        }
    };

	public void setServiceCallback(DEServiceFragment.ServiceCallback serviceCallback) {
		this.callback = serviceCallback;
	}

    public void setProgressObserver(DEConnectionProgressObserver progressObserver) {
        this.progressObserver = progressObserver;
    }

	protected String getServiceAddress() {
		return this.serviceAddress;
	}

    public DEServiceCaller(Activity activity, String serviceClassName, String serviceMethodName) {
		this(activity, serviceClassName, serviceMethodName, "");
    }
	
	public DEServiceCaller(Activity activity, String serviceClassName, String serviceMethodName, String uniqueTag) {
		this(null, activity, serviceClassName, serviceMethodName, uniqueTag);
	}
	
	public DEServiceCaller(DEServiceFragment.ServiceCallback serviceCallback, Activity activity, String serviceClassName, String serviceMethodName) {
		this(serviceCallback, activity, serviceClassName, serviceMethodName, "");
	}

    /**
     * activity must be non-null, because its FragmentManager and preferences are read here.
     */
    public DEServiceCaller(DEServiceFragment.ServiceCallback serviceCallback, Activity activity, String serviceClassName, String serviceMethodName, String uniqueTag) {
		super();

		this.activity = activity;
		this.serviceClassName = serviceClassName;
		this.serviceMethodName = serviceMethodName;
		this.uniqueTag = uniqueTag;
		this.serviceFragment = DEServiceFragment.doFindOrCreateRetainFragment(this.activity.getFragmentManager(), this);
		this.registerCode = DEUserPreferences.getRegisterCode(activity); 
		this.noCommit = DEUserPreferences.getNoCommit(activity);

        this.callback = serviceCallback;

        // Runs after callback is assigned, so a call already running in the fragment is pointed at
        // the new callback rather than at the Activity.
        setExecutingFragmentCallback();
	}

    /**
     * Acts only while the fragment is executing. With no explicit callback the Activity is cast to
     * ServiceCallback, so it must implement that interface or a ClassCastException is thrown.
     */
    private void setExecutingFragmentCallback() {
        if (serviceFragment.isExecuting()){
            if (callback == null) {
                serviceFragment.setCallback((DEServiceFragment.ServiceCallback) activity);
            } else {
                serviceFragment.setCallback(callback);
            }
        }
    }
	
	/**
	 * For example class "A", method "b" and the default empty tag give "A.b.".
	 */
	public String getServiceTag() {
		return this.serviceClassName + "." + this.serviceMethodName + "." + this.uniqueTag;
	}
	
	/**
	 * Re-reads the preference only while the cached code is empty, so a code saved after
	 * construction is picked up, but a non-empty cached value is never refreshed.
	 */
	public String getRegisterCode() {
		if (registerCode.isEmpty()) {
			this.registerCode = DEUserPreferences.getRegisterCode(activity);
		}
		return registerCode;
	}

	public void setRegisterCode(String registerCode) {
		this.registerCode = registerCode;
	}
	
	public DEServiceResponse getServiceResponse() {
		return serviceResponse;
	}

	/**
	 * Chooses the callback by the same rule as setExecutingFragmentCallback.
	 */
	public void doExecute() {
        if (callback == null) {
            serviceFragment.doCallService(this, (DEServiceFragment.ServiceCallback) activity);
        } else {
            serviceFragment.doCallService(this, callback);
        }
	}

	public boolean isExecuting() {
		return serviceFragment.isExecuting();
	}

    /**
     * The Jackson path delivers its result to the JsonNode overload of onServiceFinished, which
     * does nothing by default, so a subclass that sets useJackson must override it.
     */
    public void doCallService() {
        if (!useJackson) {
            doCallServiceRegular();
        } else {
            doCallServiceJackson();
        }
    }

    private void doCallServiceJackson() {
        DELogger.infoBegin(getClass().getSimpleName(), "doCallService");

        JsonNode finalResult = null;

        // Cleared first so a timeout from an earlier run does not carry over.
        timeout = false;

        try {
            // When offline, no post is made and a NoInternet error response is set instead.
            if (DEConnectionManager.isInternetConnected(activity)) {
                // Execute service call
                finalResult = doPostMessageJackson();
                // serviceResponse was just set by doPostMessageJackson. Only errors that are not
                // mapped are reported as bugs; mapped ones reach the subclass only.
                if (!serviceResponse.isResponseOk()) {
                    DEServiceError serviceError = serviceResponse.getServiceError();
                    if (!serviceError.isErrorMapped()) {
                        new DEBug(this.getClass().getSimpleName(), "doExecuteService",
                                serviceError.getCode() + ": " + serviceError.getMessage(), serviceError.getDetails()).doReportBug();
                    }
                }
                // End service call
            } else {
                serviceResponse = new DEServiceResponse(new DEServiceError(activity, "Internal.Error.NoInternet"));
            }
        } catch (final SocketTimeoutException e) {
            // serviceResponse is not replaced here, so it keeps whatever an earlier run left (null
            // on the first run); isTimeout is the signal for this case.
            timeout = true;
        } catch (IOException e) {
            serviceResponse = new DEServiceResponse(new DEServiceError(activity, "Internal.Error.NoInternet"));
        } catch (Exception e) {
            serviceResponse = new DEServiceResponse(new DEServiceError(activity, "Internal.Error.Unexpected"));
            new DEBug(this.getClass().getSimpleName(), "executeService", e).doReportBug();
        } finally {
            // Copied into a final local so the anonymous Runnable can capture it; it is null
            // unless the post returned.
            final JsonNode result = finalResult;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Exceptions from the subclass handler are logged, not rethrown, so they
                        // do not escape onto the UI thread.
                        DEServiceCaller.this.onServiceFinished(DEServiceCaller.this.serviceResponse, result);
                    } catch (Exception e2) {
                        DELogger.log("DEServiceCaller", "doCallServiceJackson", e2);
                    }
                }
            });
        }
    }

	/**
	 * Same flow as the Jackson path, but with org.json results. Its bug report also includes the
	 * cached registerCode and the error's solution text.
	 */
	protected void doCallServiceRegular() {
        DELogger.infoBegin(getClass().getSimpleName(), "doCallService");

		JSONObject finalResult = null;

        // Cleared first so a timeout from an earlier run does not carry over.
        timeout = false;

		try {
    		if (DEConnectionManager.isInternetConnected(activity)) {
    			// Execute service call
    			finalResult = doPostMessage();
    			if (!serviceResponse.isResponseOk()) {
    				DEServiceError serviceError = serviceResponse.getServiceError();
					if (!serviceError.isErrorMapped()) {
                        new DEBug(this.getClass().getSimpleName(), "doExecuteService",
                                serviceError.getCode() + ": " + serviceError.getMessage() + " :" + registerCode,
                                serviceError.getDetails() + serviceError.getSolution()).doReportBug();
    				}
    			}
    			// End service call
    		} else {
    			serviceResponse = new DEServiceResponse(new DEServiceError(activity, "Internal.Error.NoInternet"));
    		}
        } catch (final SocketTimeoutException e) {
            // serviceResponse keeps its previous value here as well.
            timeout = true;
        } catch (IOException e) {
            serviceResponse = new DEServiceResponse(new DEServiceError(activity, "Internal.Error.NoInternet"));
		} catch (Exception e) {
			serviceResponse = new DEServiceResponse(new DEServiceError(activity, "Internal.Error.Unexpected"));
			new DEBug(this.getClass().getSimpleName(), "executeService", e).doReportBug();
		} finally {
			final JSONObject result = finalResult;
			activity.runOnUiThread(new Runnable() {
				public void run() {
                    try {
                        DEServiceCaller.this.onServiceFinished(serviceResponse, result);
                    } catch (Exception e2) {
                        DELogger.log("DEServiceCaller", "doCallServiceRegular", e2);
                    }
				}
			});
		}
	}

    /**
     * Subclasses that transfer files return a larger value.
     */
    public long getTaskTimeOut() {
		return 30000;
	}

	public abstract JSONObject getInputServiceParameter() throws Exception;

    /**
     * Changes the subclass's object in place. When noCommit is set, getInputServiceParameter must
     * not return null, or put throws.
     */
    protected JSONObject getServiceParameter() throws Exception {
		JSONObject serviceParameter = getInputServiceParameter();

		if (noCommit) {
			serviceParameter.put("noCommit", true);
		}

		return serviceParameter;
	}

    /**
     * Subclasses that override this to change the transport must still set serviceResponse,
     * because doCallServiceRegular reads it right after this returns.
     */
    protected JSONObject doPostMessage() throws Exception {
        JSONObject postResult = DEConnectionManager.doPostMessage(getServiceAddress(), serviceClassName,
            serviceMethodName, getServiceParameter(), progressObserver);
        serviceResponse = DEConnectionManager.getServiceResponse(postResult);
        return postResult;
    }

    protected JsonNode doPostMessageJackson() throws Exception {
        JsonNode postResult = DEConnectionManager.doPostMessageJackson(getServiceAddress(), serviceClassName,
                serviceMethodName, getServiceParameter(), null, progressObserver);
        serviceResponse = DEConnectionManager.getServiceResponse(postResult);
        return postResult;
    }

	public boolean isMultipleThreadsEnabled() {
		return multipleThreadsEnabled;
	}

	public void setMultipleThreadsEnabled(boolean multipleThreads) {
		this.multipleThreadsEnabled = multipleThreads;
	}

    public boolean isTimeout() {
        return timeout;
    }

	public abstract void onServiceFinished(DEServiceResponse serviceResponse, JSONObject jsonResult) throws Exception;

    /**
     * Does nothing by default; only the Jackson path calls it.
     */
    public void onServiceFinished(DEServiceResponse serviceResponse, JsonNode jsonResult) throws Exception {}

}
