package com.zalrato.common.error;

/**
 * Códigos dos erros gerados pelo próprio aplicativo, sem resposta do serviço.
 */
public interface DEInternalErrorCodes {
	String ERROR_NO_INTERNET = "Internal.Error.NoInternet";
	String ERROR_UNEXPECTED = "Internal.Error.Unexpected";
}
