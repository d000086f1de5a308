/*
 * JAXB request bean for the echo, bound through its fields. The nome element is marked required
 * and vezes is optional.
 */
package exemplo.webapp.demo.trx.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import pt.opensoft.webmvc.documentation.ElementDescription;

/**
 * @description O pedido do eco: um nome e quantas vezes o repetir.
 */
@XmlRootElement(name = "EcoRequest")
@XmlType(name = "EcoRequest")
@XmlAccessorType(XmlAccessType.FIELD)
public class EcoRequest {

	@ElementDescription(descricao = "O nome a repetir")
	@XmlElement(name = "nome", required = true)
	private String nome;

	/**
	 * An Integer rather than an int, so a missing element stays null, which Eco treats as one
	 * repetition. The range of 1 to 5 is checked in Eco.validate, not here.
	 */
	@ElementDescription(descricao = "Quantas vezes (1 a 5; 1 se vazio)")
	@XmlElement(name = "vezes")
	private Integer vezes;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Integer getVezes() {
		return vezes;
	}

	public void setVezes(Integer vezes) {
		this.vezes = vezes;
	}
}
