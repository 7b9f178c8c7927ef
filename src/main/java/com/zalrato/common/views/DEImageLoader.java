/*
 * Builds the JSON input for an image-fetching service call. Its output always holds registerCode,
 * taken from getRegisterCode, plus one string entry for each pair in the params map. The
 * two-argument-map constructor passes the map's string form to the superclass and keeps the map
 * for building that input.
 */
package com.zalrato.common.views;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCallerImageGet;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.services.DEServiceResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DEImageLoader extends DEServiceCallerImageGet {

    // ****************************************************
    // *** PRIVATE MEMBERS
    // ****************************************************
    private HashMap<String, String> params = new HashMap<String, String>();

    // ****************************************************
    // *** CONSTRUCT
    // ****************************************************
    public DEImageLoader(DEServiceFragment.ServiceCallback callback, Activity activity, String serviceClass, String serviceMethod) {
        super(callback, activity, serviceClass, serviceMethod);
    }

    public DEImageLoader(DEServiceFragment.ServiceCallback callback, Activity activity, String serviceClass, String serviceMethod, HashMap<String, String> value) {
        super(callback, activity, serviceClass, serviceMethod,value.toString());
        // The caller's map is kept by reference, so later changes to it show up in the next input
        // that is built.
        params = value;
    }

    // ****************************************************
    // *** Métodos herdados
    // ****************************************************

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject __value = new JSONObject();
        // Written before the map entries, so a map key named registerCode replaces this value. For
        // example, with params holding id=7, the result is registerCode plus id set to "7".
        __value.put("registerCode", getRegisterCode());
        Iterator<Map.Entry<String, String>> __iterator = params.entrySet().iterator();
        while(__iterator.hasNext()){
            Map.Entry<String, String> __item = __iterator.next();
            __value.put(__item.getKey(),__item.getValue());
        }
        return __value;
    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject serviceReturnValue) throws Exception {
    }
}
