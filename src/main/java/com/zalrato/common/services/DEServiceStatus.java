package com.zalrato.common.services;

/**
 * Situação de uma chamada de serviço ligada a um objeto (imagem, post, aluno...).
 */
public enum DEServiceStatus {
	UNKNOWN,
	EXCECUTING,
	COMPLETED,
	ERROR
}
