package com.zalrato.common.services;

/**
 * Recebe o andamento de um envio ou de um recebimento feito pelo DEConnectionManager.
 */
public interface DEConnectionProgressObserver {
	void onUploadProgress(int progress);

	void onDownloadProgress(int progress);
}
