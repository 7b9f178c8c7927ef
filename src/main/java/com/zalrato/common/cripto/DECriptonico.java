package com.zalrato.common.cripto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifra simétrica do aplicativo: corpos das chamadas ao gateway, respostas e arquivos internos.
 * <p>
 * AES/CBC/PKCS5Padding com chave de 256 bits (SHA-256 da frase do aplicativo). Cada resultado
 * começa com o vetor de inicialização aleatório de 16 bytes, seguido do texto cifrado. Usa apenas
 * javax.crypto, então roda também fora do Android.
 */
public final class DECriptonico {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String PASSPHRASE = "zalraTo.parents.DECriptonico";
	private static final int IV_SIZE = 16;

	private static SecretKeySpec key = null;
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Deriva a chave uma única vez; as chamadas seguintes não fazem nada.
	 */
	public static synchronized void prepare() throws Exception {
		if (key == null) {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(PASSPHRASE.getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(digest, "AES");
		}
	}

	public static byte[] encryptByteArray(byte[] contents) throws Exception {
		prepare();
		byte[] iv = new byte[IV_SIZE];
		random.nextBytes(iv);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(contents);

		byte[] result = new byte[IV_SIZE + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_SIZE);
		System.arraycopy(encrypted, 0, result, IV_SIZE, encrypted.length);
		return result;
	}

	public static byte[] decryptByteArray(byte[] contents) throws Exception {
		prepare();
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(contents, 0, IV_SIZE));
		return cipher.doFinal(contents, IV_SIZE, contents.length - IV_SIZE);
	}
}
