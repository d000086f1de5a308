/*
 * JAXB response bean bound through its fields and used in two shapes. A successful echo fills
 * mensagem and letras, and an invalid request fills campo, erro and codigo instead. Fields that
 * are not set stay null.
 */
package exemplo.webapp.demo.trx.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import pt.opensoft.webmvc.documentation.ElementDescription;

/**
 * @description A resposta do eco (mensagem e letras) ou, num pedido inválido, o campo, o erro e o código.
 */
@XmlRootElement(name = "EcoResponse")
@XmlType(name = "EcoResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class EcoResponse {

	@ElementDescription(descricao = "O nome repetido")
	@XmlElement(name = "mensagem")
	private String mensagem;

	/**
	 * Boxed types let unset elements stay null, and by default JAXB leaves a null non-nillable
	 * element out when marshalling.
	 */
	@ElementDescription(descricao = "Número de letras do nome")
	@XmlElement(name = "letras")
	private Integer letras;

	@ElementDescription(descricao = "O campo inválido")
	@XmlElement(name = "campo")
	private String campo;

	@ElementDescription(descricao = "A mensagem de erro")
	@XmlElement(name = "erro")
	private String erro;

	/**
	 * Holds the numeric code from InvalidRequest, for example 470 for a count out of range.
	 */
	@ElementDescription(descricao = "O código do erro")
	@XmlElement(name = "codigo")
	private Integer codigo;

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public Integer getLetras() {
		return letras;
	}

	public void setLetras(Integer letras) {
		this.letras = letras;
	}

	public String getCampo() {
		return campo;
	}

	public void setCampo(String campo) {
		this.campo = campo;
	}

	public String getErro() {
		return erro;
	}

	public void setErro(String erro) {
		this.erro = erro;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}
}
