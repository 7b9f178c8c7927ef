/*
 * Runs DEServiceCaller work off the UI thread inside a retained, headless fragment, so the task
 * outlives activity re-creation. Each doCallService starts a new thread. That thread runs a
 * ServiceHandler AsyncTask and waits for it up to the caller's timeout, cancelling it on timeout,
 * interruption or failure. The AsyncTask calls the caller's doCallService in the background, then
 * on the main thread clears isExecuting and reports a finish or a cancel to the current callback.
 * While isExecuting is set, new calls are dropped unless the caller allows multiple threads.
 */
package com.zalrato.common.services;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DEServiceFragment extends Fragment {
  public interface ServiceCallback {
    void onServiceStart(DEServiceCaller asyncTaskResult);
    void onServiceCancel(DEServiceCaller asyncTaskResult);
    void onServiceFinish(DEServiceCaller asyncTaskResult);
  };

  private class ServiceRunnable implements Runnable {
    private final DEServiceCaller caller;
    private final ServiceHandler serviceHandler;

    public ServiceRunnable(DEServiceCaller caller, ServiceHandler serviceHandler) {
      this.caller = caller;
      this.serviceHandler = serviceHandler;
    }

    @Override
    public void run() {
      try {
        // get blocks this helper thread, not the UI thread. A task that runs past getTaskTimeOut
        // milliseconds is cancelled, and AsyncTask then calls onCancelled instead of
        // onPostExecute.
        serviceHandler.execute(caller).get(caller.getTaskTimeOut(), TimeUnit.MILLISECONDS);
      } catch (InterruptedException e) {
        serviceHandler.cancel(true);
      } catch (ExecutionException e) {
        serviceHandler.cancel(true);
      } catch (TimeoutException e) {
        serviceHandler.cancel(true);
      }
    }
  }

  private class ServiceHandler extends AsyncTask<DEServiceCaller, Void, DEServiceCaller> {
    @Override
    protected DEServiceCaller doInBackground(DEServiceCaller... caller) {
      if (isCancelled()) {
        return null;
      }

      caller[0].doCallService();
      return caller[0];
    }

    @Override
    protected void onPostExecute(DEServiceCaller caller) {
      isExecuting = false;
      if (callback != null) {
        // A caller that reports a timeout is delivered as a cancel even though the task ran to
        // completion.
        if (!caller.isTimeout()) {
          callback.onServiceFinish(caller);
        }
        else {
          callback.onServiceCancel(caller);
        }
      }

      super.onPostExecute(null);
      System.gc();
    }

    @Override
    protected void onCancelled(DEServiceCaller caller) {
      isExecuting = false;
      if (callback != null) {
        callback.onServiceCancel(caller);
      }

      super.onCancelled();
    }
  }


  private ServiceCallback callback = null;
  private Boolean isExecuting = false;


  public static DEServiceFragment doFindOrCreateRetainFragment(FragmentManager fm, DEServiceCaller caller) {
    // The caller's service tag keys the fragment, so callers with the same tag share one fragment
    // and its isExecuting flag. commitAllowingStateLoss lets this run even after the activity has
    // saved its state.
    DEServiceFragment fragment = (DEServiceFragment) fm.findFragmentByTag(caller.getServiceTag());
    if (fragment == null) {
      fragment = new DEServiceFragment();
      fm.beginTransaction().add(fragment, caller.getServiceTag()).commitAllowingStateLoss();
    }
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance keeps the fragment and its running task across configuration changes.
    // onDetach drops the callback until setCallback supplies a new one.
    setRetainInstance(true);
  }


  public void doCallService(DEServiceCaller caller, ServiceCallback newCallback) {
    if ((isExecuting) && (!caller.isMultipleThreadsEnabled())) {
      return;
    }

    doStartServiceHandler(caller, newCallback);
  }

  private void doStartServiceHandler(DEServiceCaller caller, ServiceCallback newCallback) {
    // Without a callback nothing runs and isExecuting is left as it was.
    if (newCallback == null) {
      return;
    }

    isExecuting = true;
    callback = newCallback;
    callback.onServiceStart(caller);
    ServiceHandler serviceHandler = new ServiceHandler();
    ServiceRunnable serviceRunnable = new ServiceRunnable(caller, serviceHandler);
    Thread thread = new Thread(serviceRunnable);
    thread.start();
  }


  public final Boolean isExecuting() {
    return isExecuting;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    callback = null;
  }

  public void setCallback(ServiceCallback callback) {
    this.callback = callback;
  }
}
