/*
 * Builds a description of one stored procedure from the root element of its XML descriptor. The
 * constructor reads five attributes of that element, and wraps each "parameter" child in a
 * StoredProcedureParameter. The setters are private, so the object is only filled in by the
 * constructor, and callers get getters only.
 */
package pt.opensoft.dmo;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Handles the stored procedure XML description file
 * creates the StoredProcedure object
 * 
 */
public class StoredProcedure
{
   public static final String SP_CLASSNAME           	= "name";
   public static final String SP_CLASSPACKAGE        	= "package";
   public static final String SP_CLASSCOMMENT        	= "description";
   public static final String SP_NAME        			= "procedureName";
   public static final String SP_PACKAGE 	 			= "procedurePackage";
   public static final String SP_PARAMETERS		 		= "parameter";
   
   private String className;
   private String classPackage;
   private String classDescription;
   private String procedureName;
   private String procedurePackage;
	
	/**
	 * Stays null when the element has no parameter children, so callers of getParameters must
	 * handle null, not an empty list.
	 */
	private List parameters; 
	
	public StoredProcedure(Element root) {
		// JDOM returns null for an absent attribute, so each of these fields may be null when the
		// descriptor omits that attribute.
		setClassName(root.getAttributeValue(SP_CLASSNAME));
	    setClassPackage(root.getAttributeValue(SP_CLASSPACKAGE));
	    setClassDescription(root.getAttributeValue(SP_CLASSCOMMENT));      
	    setProcedureName(root.getAttributeValue(SP_NAME));
	    setProcedurePackage(root.getAttributeValue(SP_PACKAGE));
	    setParameters(root.getChildren(SP_PARAMETERS));
	}

	public String getClassDescription() {
		return classDescription;
	}
	
	public String getClassName() {
		return className;
	}
	
	public String getClassPackage() {
		return classPackage;
	}
	
	public String getProcedureName() {
		return procedureName;
	}
	
	public String getProcedurePackage() {
		return procedurePackage;
	}
	
	/**
	 * For example, package "pkg" and name "proc" give "pkg.proc"; a missing package attribute
	 * gives "null.proc".
	 */
	public String getCompleteProcedureName() {
		return (getProcedurePackage() + "." + getProcedureName()) ;
	}
	
	private void setClassDescription(String classDescription) {
		this.classDescription = classDescription;
	}
	
	private void setClassName(String className) {
		this.className = className;
	}
	
	private void setClassPackage(String classPackage) {
		this.classPackage = classPackage;
	}
	
	private void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}
	
	private void setProcedurePackage(String procedurePackage) {
		this.procedurePackage = procedurePackage;
	}

	public List getParameters() {
		return parameters;
	}
	
	private void setParameters(List xmlElements) {
		// An absent or empty child list only prints a warning to stderr, so a procedure without
		// parameters is still generated.
		if (xmlElements == null || xmlElements.isEmpty()) {
			System.err.println("Aviso: Lista de par\u00e2metros vazia.");
			return;
		} 
		
		parameters = new ArrayList();
		for (int i = 0; i < xmlElements.size(); i++) {
			// getChildren returns a raw list, so each entry is cast to Element before it is
			// wrapped.
			parameters.add(new StoredProcedureParameter((Element)xmlElements.get(i)));
		}
	}
}
