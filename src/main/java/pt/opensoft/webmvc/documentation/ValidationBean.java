/*
 * Holds an id and description pair for documentation output. It renders the pair as two HTML table
 * cells, passing the text through DocumentationUtil.printToHtml, and orders beans by id.
 */
package pt.opensoft.webmvc.documentation;

public class ValidationBean implements Comparable<ValidationBean>
{
	private String id;
	private String description;

	public ValidationBean(String aID, String aDescription)
	{
		this.id = aID;
		this.description = aDescription;
	}

	/**
	 * @return the id
	 */
	public String getId()
	{
		return this.id;
	}

	/**
	 * @param aID
	 *            the id to set
	 */
	public void setId(String aID)
	{
		this.id = aID;
	}

	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return this.description;
	}

	/**
	 * @param aDescription
	 *            the description to set
	 */
	public void setDescription(String aDescription)
	{
		this.description = aDescription;
	}

	public String toHtml()
	{
		return new StringBuilder().append("<td>").append(
				DocumentationUtil.printToHtml(this.getId())).append("</td>").append("<td>").append(
				DocumentationUtil.printToHtml(this.getDescription())).append("</td>").toString();
	}

	/**
	 * A null argument sorts after this bean (-1). A null id sorts after any non-null id and equals
	 * another null id. Otherwise the result is String's lexical comparison of the ids, so "A1"
	 * comes before "B".
	 */
	public int compareTo(ValidationBean o)
	{
		if (o == null)
		{
			return -1;
		}
		if (this.id == null)
		{
			if (o.id != null)
			{
				return 1;
			}
			return 0;
		}

		return this.id.compareTo(o.id);
	}
}
