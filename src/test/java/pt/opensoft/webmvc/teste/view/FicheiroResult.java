/*
 * Serves Ficheiro's bytes as a PDF attachment. buildResult must run first, because it stores the
 * bytes that the content-length and stream getters read.
 */
package pt.opensoft.webmvc.teste.view;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import pt.opensoft.webmvc.action.Actionable;
import pt.opensoft.webmvc.teste.trx.ResultadosTest;
import pt.opensoft.webmvc.view.BinaryResult;
import pt.opensoft.webmvc.view.ResultType;

public class FicheiroResult implements BinaryResult {
	/**
	 * Set only by buildResult; before that, getContentLength and getInputStream throw
	 * NullPointerException.
	 */
	private byte[] bytes;

	public ResultType buildResult(Actionable action) {
		bytes = ((ResultadosTest.Ficheiro) action).getBytes();
		return ResultType.BINARY;
	}

	public String getContentType() {
		return ResultType.BinaryContentType.PDF.getContentType();
	}

	public Integer getContentLength() {
		return bytes.length;
	}

	public String getContentDisposition() {
		return "attachment; filename=nota.pdf";
	}

	public Integer getBufferSize() {
		return 2;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(bytes);
	}
}
