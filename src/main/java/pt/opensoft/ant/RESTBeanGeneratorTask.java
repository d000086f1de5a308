/*
 * Ant task that turns an XML descriptor into Java bean sources. execute checks the descriptorFile,
 * beanPackage and srcDir attributes and prepares the package directory. process then parses the
 * descriptor and hands every direct complexType child of the root to renderBean, which writes one
 * file per type from the xmlBean.vsl Velocity template. The packageDir field is set by execute and
 * read by process, so process depends on execute running first. A Util object is put into each
 * template context for name casing and for mapping XML Schema types to Java.
 */
package pt.opensoft.ant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.velocity.anakia.AnakiaJDOMFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXParseException;

import pt.opensoft.text.VelocityRenderer;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;

public class RESTBeanGeneratorTask extends Task{

	private static final String BEAN_TEMPLATE = "xmlBean.vsl";
	private File descriptorFile;
	private File packageDir;
	private String beanPackage;
	private File srcDir;
	private SAXBuilder builder;
	
	
	/**
	 * Builds the reusable parser and initializes the shared Velocity engine with a fixed template
	 * directory before any attribute is set, so a failure there fails construction of the task
	 * itself.
	 */
	public RESTBeanGeneratorTask() throws Exception {
		this.builder = new SAXBuilder();
		this.builder.setFactory(new AnakiaJDOMFactory());
		VelocityRenderer.initVelocityEngine(new File("c:\\projects\\opensoft\\templates\\"), "file, classpath");				
	}
	
	/**
	 * @return the descriptorFile
	 */
	public File getDescriptorFile() {
		return descriptorFile;
	}

	/**
	 * @param descriptorFile the descriptorFile to set
	 */
	public void setDescriptorFile(File descriptorFile) {
		this.descriptorFile = descriptorFile;
	}

	/**
	 * @return the beanPackage
	 */
	public String getBeanPackage() {
		return beanPackage;
	}

	/**
	 * @param beanPackage the beanPackage to set
	 */
	public void setBeanPackage(String beanPackage) {
		this.beanPackage = beanPackage;
	}

	/**
	 * @return the srcDir
	 */
	public File getSrcDir() {
		return srcDir;
	}

	/**
	 * @param srcDir the srcDir to set
	 */
	public void setSrcDir(File srcDir) {
		this.srcDir = srcDir;
	}

	/* (non-Javadoc)
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException {
		//Check attributes
		if (descriptorFile == null)
			throw new BuildException("Attribute descriptorFile is mandatory.");
		if (beanPackage == null)
			throw new BuildException("Attribute beanPackage is mandatory.");
		// Only letters and dots are accepted: "pt.opensoft.beans" passes, while "pt.beans2" or
		// "pt.my_beans" is rejected.
		if (!Pattern.matches("[A-Za-z\\.]+",beanPackage))
			throw new BuildException("Attribute beanPackage is invalid.");
		if (srcDir == null)
			throw new BuildException("Attribute srcDir is mandatory.");

		// Maps the package to a directory under srcDir, e.g. srcDir "src" and beanPackage
		// "pt.beans" give src/pt/beans; process writes every generated file here.
		packageDir = new File(srcDir, beanPackage.replace('.', '/'));
		if (packageDir.exists() && !packageDir.isDirectory())
			throw new BuildException("beanPackage points to a path " +
					"that does not resolve to a directory.");
		if (!packageDir.exists() && !packageDir.mkdirs())
			throw new BuildException("Directory " + packageDir.getAbsolutePath() +
					" could not be created.");
		
		//Create bean classes
		this.log("Starting...");
		this.process();		
		this.log("Generating beans to "+this.srcDir.getAbsolutePath()+"/"+this.beanPackage.replace('.', '/')+"/");
	}
	
	private void process() throws BuildException{		
		try {
			this.log("Reading " + this.descriptorFile);			
						
			Document document = builder.build(this.descriptorFile);

			Element root = document.getRootElement();

			// JDOM matches these children only when they have no namespace. If none are found, the
			// search is repeated in the root's own namespace, which covers an xs:schema root
			// holding xs:complexType elements. Only direct children are collected, so nested
			// complexType elements produce no bean.
			List types = root.getChildren("complexType");
			if (types.isEmpty())
				types = root.getChildren("complexType",root.getNamespace());			

			// This BuildException is thrown inside the try, so the general catch below wraps it
			// again with the "Generation failed with exception" message.
			if (types.isEmpty())
				throw new BuildException("No Types where found in the file.");
			
			for(Iterator i = types.iterator(); i.hasNext(); ){
				Element typeElem = (Element)i.next();
				// The name attribute becomes the file name, e.g. name="Customer" gives
				// Customer.java. Without the attribute, concat throws a NullPointerException that
				// the general catch turns into a failed build. A later type with the same name
				// overwrites the earlier file.
				File destFile = new File(this.packageDir,typeElem.getAttributeValue("name").concat(".java"));
				renderBean(typeElem,destFile);
			}			
			
		}catch(JDOMException e){
			// A SAXParseException cause is printed to standard output with its line and column;
			// other causes get a stack trace. Every JDOMException ends the build with the same
			// message.
			if(e.getCause() != null){
				Throwable t = e.getCause();
				if(t instanceof SAXParseException){
					System.out.println("");
					System.out.println("Error: " + t.getMessage());
					System.out.println("       Line: " + ((SAXParseException)t).getLineNumber() + " Column: " + ((SAXParseException)t).getColumnNumber());
					System.out.println("");
				}else{
					t.printStackTrace();
				}
			}else{
				e.printStackTrace();
			}
			throw new BuildException("Generation failed.");
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new BuildException("Generation failed with exception " +
					e.getClass() + ": " + e.getLocalizedMessage() + ".");
		}
	}

	private void renderBean(Element root, File destFile) throws Exception {
		VelocityRenderer renderer = new VelocityRenderer(BEAN_TEMPLATE);
		initContext(renderer,root);
		try {
			// The writer is closed in finally even when rendering fails. A FileNotFoundException
			// is logged at error level and skips only this type; other exceptions reach process
			// and fail the build.
			FileWriter writer = new FileWriter(destFile);
			try {
				renderer.renderToWriter(writer);
				writer.flush();			
			} finally {
				writer.close();
			}
			this.log("Done: "+destFile);
		} catch (FileNotFoundException fnfe) {
			this.log(fnfe.getMessage(), Project.MSG_ERR);
		}
	}

	/**
	 * The template sees the complexType element as root, its name attribute as className, the
	 * target package, a new DateTime as now, and the helper as util.
	 */
	private void initContext(VelocityRenderer renderer, Element root) {
		renderer.addToContext("root", root);
		renderer.addToContext("className", root.getAttributeValue("name"));
		renderer.addToContext("package",this.beanPackage);
		renderer.addToContext("now", new DateTime());
		renderer.addToContext("util", new Util());
	}
	
	public static class Util{

		protected Util() {}

		/**
		 * Upper-cases only the first character, e.g. "name" gives "Name"; an empty string makes
		 * charAt throw. firstToLow has the same requirement.
		 */
		public String firstToUp(String source) {
			return (""+source.charAt(0)).toUpperCase() + source.substring(1);
		}

		public String allToUp(String source) {
			return source.toUpperCase();
		}
		
		public String firstToLow(String source) {
			return (""+source.charAt(0)).toLowerCase() + source.substring(1);
		}

		/**
		 * Any prefix up to the last colon is dropped first, so "xs:dateTime" is looked up as
		 * "dateTime". The integer family maps to int, decimal to float, the string types to
		 * java.lang.String, and Java primitive names pass through unchanged.
		 */
		public String getType(String xsType, String packageName){
			if(xsType == null)
				return null;
			if(xsType.indexOf(':')!=-1)
				xsType = xsType.substring(xsType.lastIndexOf(':')+1);
			if(xsType.equals("date"))
				return "pt.opensoft.util.Date";
			else if(xsType.equals("dateTime"))
				return "pt.opensoft.util.DateTime";
			else if(xsType.equals("decimal"))
				return "float";
			else if(xsType.equals("integer"))
				return "int";
			else if(xsType.equals("negativeInteger"))
				return "int";
			else if(xsType.equals("nonNegativeInteger"))
				return "int";
			else if(xsType.equals("nonPositiveInteger"))
				return "int";
			else if(xsType.equals("normalizedString"))
				return "java.lang.String";
			else if(xsType.equals("positiveInteger"))
				return "int";
			else if(xsType.equals("string"))
				return "java.lang.String";
			else if(xsType.equals("byte") ||
					xsType.equals("char") ||
					xsType.equals("short") ||
					xsType.equals("int") ||
					xsType.equals("long") ||
					xsType.equals("float") ||
					xsType.equals("double") ||
					xsType.equals("boolean"))
				return xsType;
			else{
				// Any other name is treated as a generated bean and qualified with packageName,
				// e.g. ("tns:Address", "pt.beans") gives "pt.beans.Address".
				if(StringUtil.isEmpty(packageName))
					return xsType;
				else
					return packageName + "." + xsType;
			}
		}
		
		/**
		 * Returns Java source text that converts the expression source, e.g. ("value", "xs:int")
		 * gives "Integer.parseInt(value)"; string types return source unchanged. Unlike getType it
		 * has no null check, and an unrecognized type yields null rather than a class name.
		 */
		public String parseType(String source, String xsType){
			if(xsType.indexOf(':')!=-1)
				xsType = xsType.substring(xsType.lastIndexOf(':')+1);
			if(xsType.equals("date"))
				return "new pt.opensoft.util.Date(" + source + ")";
			else if(xsType.equals("dateTime"))
				return "new pt.opensoft.util.DateTime(" + source + ")";
			else if(xsType.equals("decimal"))
				return "Float.parseFloat(" + source + ")";
			else if(xsType.equals("integer"))
				return "Integer.parseInt(" + source + ")";
			else if(xsType.equals("negativeInteger"))
				return "Integer.parseInt(" + source + ")";
			else if(xsType.equals("nonNegativeInteger"))
				return "Integer.parseInt(" + source + ")";
			else if(xsType.equals("nonPositiveInteger"))
				return "Integer.parseInt(" + source + ")";
			else if(xsType.equals("normalizedString"))
				return source;
			else if(xsType.equals("positiveInteger"))
				return "Integer.parseInt(" + source + ")";
			else if(xsType.equals("string"))
				return source;
			else if(xsType.equals("byte"))
				return "Byte.parseByte(" + source + ")";
			else if(xsType.equals("char"))
				return "String.valueOf(" + source + ").charAt(0)";
			else if(xsType.equals("short"))
				return "Short.parseShort(" + source + ")";
			else if(xsType.equals("int"))
				return "Integer.parseInt(" + source + ")";
			else if(xsType.equals("long"))
				return "Long.parseLong(" + source + ")";
			else if(xsType.equals("float"))
				return "Float.parseFloat(" + source + ")";
			else if(xsType.equals("double"))
				return "Double.parseDouble(" + source + ")";
			else if(xsType.equals("boolean"))
				return "Boolean.valueOf(" + source + ")";
			else
				return null;
		}

	}
}
