package com.zalrato.common.services;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrato.common.cripto.DECriptonico;
import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.file.DEDownloadedFile;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.file.DEUploadFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Conexões HTTP do aplicativo.
 * <p>
 * Chamadas ao gateway: POST de DECriptonico.encryptByteArray({"class", "method", "parameters"})
 * como application/octet-stream; a resposta vem cifrada do mesmo modo e traz "response",
 * "serviceError" e "data". Downloads e uploads de arquivos trafegam sem cifra.
 * <p>
 * Com a propriedade de sistema "zalrato.gateway" (por exemplo http://127.0.0.1:8080/), todo
 * endereço aberto aqui troca esquema e host por ela e mantém o caminho.
 */
public final class DEConnectionManager {
	public static final String GATEWAY_PROPERTY = "zalrato.gateway";
	private static final int TIMEOUT = 30000;
	private static final int BUFFER_SIZE = 8192;
	private static final ObjectMapper objectMapper = new ObjectMapper();

	public static boolean isInternetConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return (networkInfo != null) && networkInfo.isConnected();
	}

	/**
	 * Ex.: com zalrato.gateway=http://127.0.0.1:8080/, "https://service-host.example/services/gateway.php"
	 * vira "http://127.0.0.1:8080/services/gateway.php". Sem a propriedade o endereço fica igual.
	 */
	public static String getGatewayAddress(String address) {
		String gateway = System.getProperty(GATEWAY_PROPERTY);
		if ((gateway == null) || gateway.isEmpty() || (address == null)) {
			return address;
		}
		int hostStart = address.indexOf("://");
		int pathStart = address.indexOf('/', (hostStart < 0) ? 0 : hostStart + 3);
		return (gateway.endsWith("/") ? gateway : gateway + "/") + ((pathStart < 0) ? "" : address.substring(pathStart + 1));
	}

	public static JSONObject doPostMessage(String address, String serviceClassName, String serviceMethodName,
			JSONObject parameters, DEConnectionProgressObserver progressObserver) throws Exception {
		return doPostMessage(address, serviceClassName, serviceMethodName, parameters, null, progressObserver);
	}

	/**
	 * Bytes extras (a miniatura de um vídeo) seguem no corpo em "bytes", codificados em Base64.
	 */
	public static JSONObject doPostMessage(String address, String serviceClassName, String serviceMethodName,
			JSONObject parameters, byte[] bytes, DEConnectionProgressObserver progressObserver) throws Exception {
		byte[] answer = doPostGateway(address, serviceClassName, serviceMethodName, parameters, bytes, progressObserver);
		return new JSONObject(new String(answer, StandardCharsets.UTF_8));
	}

	public static JsonNode doPostMessageJackson(String address, String serviceClassName, String serviceMethodName,
			JSONObject parameters, byte[] bytes, DEConnectionProgressObserver progressObserver) throws Exception {
		byte[] answer = doPostGateway(address, serviceClassName, serviceMethodName, parameters, bytes, progressObserver);
		return objectMapper.readTree(answer);
	}

	public static DEServiceResponse getServiceResponse(JSONObject result) {
		return new DEServiceResponse(result);
	}

	public static DEServiceResponse getServiceResponse(JsonNode result) throws Exception {
		// Only the two keys DEServiceResponse reads are copied, not the whole data.
		JSONObject json = new JSONObject();
		json.put("response", result.path("response").asBoolean(false));
		if (result.has("serviceError")) {
			json.put("serviceError", new JSONObject(result.get("serviceError").toString()));
		}
		return new DEServiceResponse(json);
	}

	/**
	 * A imagem vem em data.image como texto ISO-8859-1 (um caractere por byte), o formato que
	 * DEImage(String) decodifica.
	 */
	public static DEImage doQueryImage(String address, String serviceClassName, String serviceMethodName,
			JSONObject parameters, DEConnectionProgressObserver progressObserver) throws Exception {
		JSONObject result = doPostMessage(address, serviceClassName, serviceMethodName, parameters, progressObserver);
		DEServiceResponse serviceResponse = getServiceResponse(result);

		DEImage image = new DEImage();
		if (serviceResponse.isResponseOk()) {
			image = new DEImage(result.getJSONObject("data").optString("image", ""));
		}
		image.setServiceResponse(serviceResponse);
		return image;
	}

	public static void doDownloadImage(String address, DEImage image, DEConnectionProgressObserver progressObserver) throws Exception {
		byte[] contents = doRead(doOpen(address, "GET", null), progressObserver);
		image.setBitmapImage(BitmapFactory.decodeByteArray(contents, 0, contents.length));
	}

	/**
	 * Um status HTTP de erro fica na resposta do arquivo e o arquivo não é escrito.
	 */
	public static void doDownloadFile(String address, DEDownloadedFile downloadedFile, DEConnectionProgressObserver progressObserver) throws Exception {
		HttpURLConnection connection = doOpen(address, "GET", null);
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			downloadedFile.setServiceResponse(new DEServiceResponse(new DEServiceError(
					"HTTP." + status, connection.getResponseMessage(), address, "")));
			return;
		}
		downloadedFile.setContents(doRead(connection, progressObserver));
		downloadedFile.setServiceResponse(new DEServiceResponse(true));
	}

	/**
	 * Envia os bytes ao armazenamento com o nome igual ao seu SHA-256 e devolve esse nome, que o
	 * serviço recebe depois como uploadHash. O andamento é informado em porcentagem.
	 */
	public static String doUploadBytes(String address, byte[] bytes, DEConnectionProgressObserver progressObserver) throws Exception {
		String hash = toHex(MessageDigest.getInstance("SHA-256").digest(bytes));
		HttpURLConnection connection = doOpen(address + "?uploadType=media&name=" + hash, "POST", "application/octet-stream");
		doWrite(connection, new ByteArrayInputStream(bytes), bytes.length, progressObserver, true);
		doRead(connection, null);
		return hash;
	}

	/**
	 * PUT do arquivo no endereço de upload; o andamento é informado em bytes enviados.
	 */
	public static void doUploadFile(DEUploadFile uploadFile) throws Exception {
		doUpload(uploadFile, new FileInputStream(uploadFile.getFile()), uploadFile.getFile().length());
	}

	public static void doUploadFileFromUri(Context context, DEUploadFile uploadFile) throws Exception {
		doUpload(uploadFile, context.getContentResolver().openInputStream(uploadFile.getUri()), -1);
	}

	private static void doUpload(DEUploadFile uploadFile, InputStream contents, long length) throws Exception {
		HttpURLConnection connection = doOpen(uploadFile.getUploadAddress(), "PUT", uploadFile.getMimeType());
		doWrite(connection, contents, length, uploadFile.getProgressObserver(), false);
		doRead(connection, null);
		uploadFile.setUploadCompleted(true);
	}

	private static byte[] doPostGateway(String address, String serviceClassName, String serviceMethodName,
			JSONObject parameters, byte[] bytes, DEConnectionProgressObserver progressObserver) throws Exception {
		JSONObject message = new JSONObject();
		message.put("class", serviceClassName);
		message.put("method", serviceMethodName);
		message.put("parameters", parameters);
		if (bytes != null) {
			message.put("bytes", Base64.encodeToString(bytes, Base64.NO_WRAP));
		}
		byte[] body = DECriptonico.encryptByteArray(message.toString().getBytes(StandardCharsets.UTF_8));

		HttpURLConnection connection = doOpen(address, "POST", "application/octet-stream");
		doWrite(connection, new ByteArrayInputStream(body), body.length, progressObserver, true);
		return DECriptonico.decryptByteArray(doRead(connection, progressObserver));
	}

	private static HttpURLConnection doOpen(String address, String method, String contentType) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(getGatewayAddress(address)).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestMethod(method);
		if (contentType != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
		}
		return connection;
	}

	/**
	 * Com tamanho conhecido o corpo vai de uma vez; sem ele, em blocos.
	 */
	private static void doWrite(HttpURLConnection connection, InputStream contents, long length,
			DEConnectionProgressObserver progressObserver, boolean inPercent) throws IOException {
		if (length >= 0) {
			connection.setFixedLengthStreamingMode(length);
		} else {
			connection.setChunkedStreamingMode(BUFFER_SIZE);
		}
		OutputStream output = null;
		try {
			output = connection.getOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			long sent = 0;
			int read;
			while ((read = contents.read(buffer)) != -1) {
				output.write(buffer, 0, read);
				sent += read;
				if (progressObserver != null) {
					progressObserver.onUploadProgress(inPercent ? (length > 0 ? (int) (sent * 100 / length) : 0) : (int) sent);
				}
			}
		} finally {
			contents.close();
			if (output != null) {
				output.close();
			}
		}
	}

	/**
	 * Um status fora de 2xx lança IOException, tratada pelo DEServiceCaller como falta de conexão.
	 */
	private static byte[] doRead(HttpURLConnection connection, DEConnectionProgressObserver progressObserver) throws IOException {
		try {
			int status = connection.getResponseCode();
			if ((status < 200) || (status > 299)) {
				throw new IOException("HTTP " + status + " " + connection.getURL());
			}
			long length = connection.getContentLength();
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			long received = 0;
			int read;
			while ((read = input.read(buffer)) != -1) {
				result.write(buffer, 0, read);
				received += read;
				if ((progressObserver != null) && (length > 0)) {
					progressObserver.onDownloadProgress((int) (received * 100 / length));
				}
			}
			input.close();
			return result.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder result = new StringBuilder();
		for (byte b : bytes) {
			result.append(String.format("%02x", b));
		}
		return result.toString();
	}
}
