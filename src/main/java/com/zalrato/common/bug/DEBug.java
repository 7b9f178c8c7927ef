package com.zalrato.common.bug;

import android.util.Log;

import com.zalrato.common.logger.DELogger;

/**
 * Guarda um erro capturado (classe, método, mensagem e detalhes) para relatá-lo.
 * <p>
 * doReportBug envia o erro ao DELogger, que o escreve no log do Android e no arquivo de log
 * mantido pelo DEFileManager.
 */
public final class DEBug {
	private final String className;
	private final String methodName;
	private final String message;
	private final String details;

	public DEBug(final String className, final String methodName, final Exception exception) {
		// A pilha completa vai nos detalhes, para o arquivo de log mostrar onde o erro ocorreu.
		this(className, methodName, String.valueOf(exception), Log.getStackTraceString(exception));
	}

	public DEBug(final String className, final String methodName, final String message, final String details) {
		this.className = className;
		this.methodName = methodName;
		this.message = message;
		this.details = details;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	@Override
	public String toString() {
		return "Error Message: " + message + " Error Details: " + details;
	}

	/**
	 * Relata o erro no log do Android e no arquivo de log interno.
	 */
	public void doReportBug() {
		DELogger.log(this);
	}
}
