package exemplo.webapp.demo;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * Uma nota, a entidade da unidade de persistência "exemplo" (META-INF/persistence.xml).
 */
@Entity
public class Nota {

	/**
	 * id stays null until the persistence provider generates it.
	 */
	@Id
	@GeneratedValue
	private Long id;

	private String texto;

	public Nota() {
	}

	public Nota(String texto) {
		this.texto = texto;
	}

	public Long getId() {
		return id;
	}

	public String getTexto() {
		return texto;
	}
}
