package pt.opensoft.webmvc.documentation;

/**
 * Uma tag javadoc (nome e texto) de uma action ou de um bean.
 */
public class TagBean
{
	private String tag;
	private String value;

	public TagBean(String aTag, String aValue)
	{
		this.tag = aTag;
		this.value = aValue;
	}

	public String getTag()
	{
		return this.tag;
	}

	public String getValue()
	{
		return this.value;
	}

	public String toHtml()
	{
		// Two cells without a row; the caller supplies the enclosing tr.
		return new StringBuilder().append("<td>").append(DocumentationUtil.printToHtml(this.getTag())).append("</td>")
				.append("<td>").append(DocumentationUtil.printToHtml(this.getValue())).append("</td>").toString();
	}
}
