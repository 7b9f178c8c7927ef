package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.logger.DELogger;
import com.zalrato.common.services.DEServiceGeneric;

/**
 * Chamada genérica do aplicativo dos pais feita antes ou durante o login: os parâmetros, inclusive
 * o registerCode, vão como a subclasse os preenche. Quem chama mostra a própria mensagem de erro;
 * aqui o erro só fica registrado no log.
 */
public abstract class DEServiceGenericParents extends DEServiceGeneric {

	public DEServiceGenericParents(Activity activity) {
		super(activity);
	}

	@Override
	public void onResponseError(DEServiceError serviceError) {
		if (serviceError != null) {
			DELogger.log(getClass().getSimpleName(), serviceClassName + "." + serviceMethodName, serviceError);
		}
	}
}
