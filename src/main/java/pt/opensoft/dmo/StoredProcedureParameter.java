package pt.opensoft.dmo;

import org.jdom.Element;

/**
 * One parameter of a stored procedure, from a <code>&lt;parameter&gt;</code> element of the descriptor:
 * its name, SQL type (converted with the types file), direction ("in", "out" or "inout") and description.
 */
public class StoredProcedureParameter
{
   public static final String PARAM_NAME        = "name";
   public static final String PARAM_SQLTYPE     = "sqlType";
   public static final String PARAM_TYPE        = "type";
   public static final String PARAM_DESCRIPTION = "description";

   private String name;
   private String sqlType;
   private String type;
   private String description;

	public StoredProcedureParameter(Element element) {
		name = element.getAttributeValue(PARAM_NAME);
		sqlType = element.getAttributeValue(PARAM_SQLTYPE);
		// A parameter without a type attribute is an input.
		type = element.getAttributeValue(PARAM_TYPE, "in");
		description = element.getAttributeValue(PARAM_DESCRIPTION);
	}

	public String getName() {
		return name;
	}

	public String getSqlType() {
		return sqlType;
	}

	/** @return "in", "out" or "inout" */
	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public boolean isIn() {
		// Anything but "out" counts as input and anything but "in" counts as output. So "inout",
		// or an unknown value, is both.
		return !"out".equalsIgnoreCase(type);
	}

	public boolean isOut() {
		return !"in".equalsIgnoreCase(type);
	}
}
