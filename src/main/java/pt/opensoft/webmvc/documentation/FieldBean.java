/*
 * Holds one bean field's display data for the documentation template: name, description, type,
 * generic type arguments and required flag. It can also render itself as four HTML table cells.
 */
package pt.opensoft.webmvc.documentation;

import java.text.MessageFormat;
import java.util.List;

import pt.opensoft.util.ListUtil;
import pt.opensoft.util.StringUtil;

public class FieldBean {

	private static String SIM = "Sim";
	private static String NAO = "Não";
	private static MessageFormat MOLDURA_TIPO_ARGUMENTO = new MessageFormat("<{0}>");
	
	protected String nome;
	protected String descricao;
	protected String tipo;
	protected String obrigatorio;
	protected List<String> tiposArgumento;
	
	
	public FieldBean(String nome, String descricao, String tipo, List<String> tiposArgumento, boolean obrigatorio) {
	
		this.nome = nome;
		this.descricao = descricao;
		this.tipo = tipo;
		// The required flag is stored as display text, Sim or Não, rather than as a boolean.
		this.obrigatorio = obrigatorio ? SIM : NAO;
		this.tiposArgumento = tiposArgumento;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getObrigatorio() {
		return obrigatorio;
	}

	public void setObrigatorio(String obrigatorio) {
		this.obrigatorio = obrigatorio;
	}

	public List<String> getTiposArgumento() {
		return tiposArgumento;
	}

	public void setTiposArgumento(List<String> tiposArgumento) {
		this.tiposArgumento = tiposArgumento;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	/**
	 * The cells are name, description, type followed by its arguments, and required. Each goes
	 * through printToHtml, so empty values show as "-", and the trailing space left when there are
	 * no type arguments is trimmed.
	 */
	public String toHtml(){
		
		return (new StringBuilder()).append("<td>").append(DocumentationUtil.printToHtml(getNome())).
				append("</td>").append("<td>").append(DocumentationUtil.printToHtml(getDescricao())).append("</td>")
				.append("<td>").append(DocumentationUtil.printToHtml(getTipo() + ' ' + printTypeArguments())).append("</td>").append("<td>")
				.append(DocumentationUtil.printToHtml(getObrigatorio())).append("</td>").toString();
	}
	
	/**
	 * Joins the arguments with ", " inside angle brackets, e.g. [java.lang.String,
	 * java.lang.Integer] gives <java.lang.String, java.lang.Integer>. No arguments give an empty
	 * string.
	 */
	protected String printTypeArguments(){
		
		String result = "";
		
		if(ListUtil.isEmpty(tiposArgumento))
			return result;
		
		for(String tipo : tiposArgumento){
			
			result += (StringUtil.isEmpty(result) ? tipo : (", " + tipo));
		}
		
		return MOLDURA_TIPO_ARGUMENTO.format(new String[]{result});
	}
}
