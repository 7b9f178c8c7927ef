package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.services.DEServiceGeneric;
import com.zalrato.common.views.DEWindowHelper;

import org.json.JSONObject;

/**
 * Chamada genérica em nome do responsável logado: o registerCode entra nos parâmetros na hora do
 * envio, e um erro conhecido do serviço é mostrado ao usuário.
 */
public abstract class DEServiceGenericResponsible extends DEServiceGeneric {

	public DEServiceGenericResponsible(Activity activity) {
		super(activity);
	}

	@Override
	public JSONObject getInputServiceParameter() throws Exception {
		serviceParameters.put("registerCode", getRegisterCode());
		return serviceParameters;
	}

	@Override
	public void onResponseError(DEServiceError serviceError) {
		DEWindowHelper.showMappedErrorMessage(serviceError, activity, false);
	}
}
