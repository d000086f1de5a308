/*
 * Ant task that turns stored procedure XML descriptors into Java source files. execute checks the
 * settings and builds a StoredProcedureGeneratorUtil from the server name and the types file. It
 * then processes either one descriptor file or every file under a directory that the task's
 * include and exclude patterns match. Each descriptor is parsed into a StoredProcedure and
 * rendered through a Velocity template into a file named after its class, in its package's
 * directory. generatorUtil is created in execute and must exist before process runs, because
 * process and the template context both use it.
 */
package pt.opensoft.dmo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.velocity.anakia.AnakiaJDOMFactory;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXParseException;

import pt.opensoft.dbaccess.ParseDDL;
import pt.opensoft.text.VelocityRenderer;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;

public class StoredProcedureGenerator extends MatchingTask{

	private SAXBuilder saxbuilder;
	private File generateOutputDirectory = null;
	private File descriptorInput = null;
	private String server = null;
	private String typesFile = null;
	private static final String GENERATED_FILE_EXTENSION = ".java"; 
	private static final String STOREDPROCEDURE_CLASS_TEMPLATE = "storedProcedureClass.vm"; 
	private StoredProcedureGeneratorUtil generatorUtil;

	public StoredProcedureGenerator() throws Exception{
		saxbuilder = new SAXBuilder();
		// descriptor files must not pull in external entities
		saxbuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxbuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxbuilder.setFactory(new AnakiaJDOMFactory());
		// Runs once per task instance, and must finish before renderClass creates any
		// VelocityRenderer.
		VelocityRenderer.initVelocityEngine(null, "file, classpath");
	}

	public void execute() throws BuildException {

		// With no input set, the project base directory is used, so every matching file under it
		// is processed.
		if (descriptorInput == null)
			setDescriptorInput(project.resolveFile("."));

		// The output directory has no default, unlike the input.
		if (generateOutputDirectory == null)
			throw new BuildException("Directoria de output necessita de ser definida");

		// The setters reject only the empty values they are given; if setServer or setTypesFile is
		// never called, null reaches this constructor.
		generatorUtil = new StoredProcedureGeneratorUtil(server, ParseDDL.readTypes(typesFile));

		log("Transforming into: " + generateOutputDirectory.getAbsolutePath(), Project.MSG_INFO);

		if (descriptorInput.isFile()) {
		    process(descriptorInput, generateOutputDirectory);

		} else if (descriptorInput.isDirectory()) {
		    
		    DirectoryScanner  directoryScanner = getDirectoryScanner(descriptorInput);
		    // The scanner returns paths relative to descriptorInput, which is why the
		    // three-argument process joins each one back onto that directory.
		    String[] list = directoryScanner.getIncludedFiles();
		    
		    for (int i = 0; i < list.length; i++) {
		        process(descriptorInput, list[i], generateOutputDirectory);
		    }
		} else {
		    // Reached for a path that is neither a file nor a directory, for example one that does
		    // not exist.
		    System.err.println(descriptorInput.toString());
		    throw new BuildException("Input is not neither a directory or a file");
		}
	}
	
	public void setDescriptorInput(File input) {
		descriptorInput = input;
	}
	
	public void setGenerateOutputDirectory(File outputDirectory) {
		generateOutputDirectory = outputDirectory;
	}

	public void setServer(String server) {
		// An empty value fails while the task is being configured, before execute runs.
		if (StringUtil.isEmpty(server)) {
			throw new NullPointerException("Definição server não está definida (Ex: oracle)");
		}
		this.server = server;
	}

	public void setTypesFile(String typesFile) {
		if (StringUtil.isEmpty(typesFile)) {
			throw new NullPointerException("Definição do ficheiro de types de bd não está definida (Ex: build\types.prp)");
		}
		this.typesFile = typesFile;
	}
	
	/**
	 * Process a descriptor input file given an base directory (inputDirectory)
	 * and a relative path from that directory (spXmlFile) to the descriptor file
	 * @param inputDirectory
	 * @param spXmlFile
	 * @param outputDirectory
	 */
	private void process(File inputDirectory, String spXmlFile, File outputDirectory) {
	    File inFile = new File(inputDirectory, spXmlFile);
	    process(inFile, outputDirectory);
	}
	
	/**
	 * Process a Stored Procedure whose description XML is given in inputFile
	 * @param inputFile
	 * @param outputDirectory
	 * @throws BuildException
	 */
    private void process(File inputFile, File outputDirectory) throws BuildException{
        try {
            log("Input File:  " + inputFile.getName(), Project.MSG_INFO);
            
            Document root = saxbuilder.build(inputFile);
            // Guards against a parse that yields no usable root element before StoredProcedure
            // reads its attributes.
            if((root == null)||(root.getRootElement()==null))
                throw new NullPointerException("Root Element esta vazio! XML com formato inválido.");
            
            StoredProcedure storedProcedure = new StoredProcedure(root.getRootElement());

            // The generated file name comes from the descriptor's class name attribute after
            // generatorUtil.firstToUp.
            String outputClassName = generatorUtil.firstToUp(storedProcedure.getClassName());
            // The class package is mapped to a directory below outputDirectory, so the file lands
            // where its package declaration expects it.
            File destinationDirectory = generatorUtil.convertJavaPath2File(outputDirectory, storedProcedure.getClassPackage());
            destinationDirectory.mkdirs();
            
            File outputFile = new File(destinationDirectory, outputClassName + GENERATED_FILE_EXTENSION); 
            
            // The result of mkdirs above is ignored; this call throws an IOException if the
            // directory still does not exist.
            ensureDirectoryTree(outputFile);
               
            renderClass(storedProcedure, STOREDPROCEDURE_CLASS_TEMPLATE , outputFile);
            
        } catch (JDOMException e) {
            // For a SAX parse error, the message, line and column are printed; other causes get a
            // stack trace; either way the build then fails with a BuildException.
            if(e.getCause() != null) {
                Throwable rootCause = e.getCause();
                if(rootCause instanceof SAXParseException) {
                    System.out.println("");
                    System.out.println("Error: " + rootCause.getMessage());
                    System.out.println("       Line: " + ((SAXParseException)rootCause).getLineNumber() + " Column: " + ((SAXParseException)rootCause).getColumnNumber());
                    System.out.println("");
                } else {
                    rootCause.printStackTrace();
                }
            } else {
                e.printStackTrace();
            }    
            throw new BuildException(e);
        } catch (Throwable e){
            // Any other failure, including I/O and template errors, is also wrapped, so one bad
            // descriptor stops the whole task.
            e.printStackTrace();
            throw new BuildException(e);
        }
    }

    private void renderClass(StoredProcedure storedProcedure, String template, File outputFile) throws Exception {
    	VelocityRenderer renderer = new VelocityRenderer(template);
    	initContext(renderer, storedProcedure);
    	// FileWriter overwrites an existing file, and the finally block closes it even when
    	// rendering fails.
    	FileWriter writer = new FileWriter(outputFile);
    	try {
    		renderer.renderToWriter(writer);
    		writer.flush();
    	}
    	finally {
    		writer.close();
    	}
    	log("Output: " + outputFile, Project.MSG_INFO);
    }

    private void initContext(VelocityRenderer renderer, StoredProcedure storedProcedure) {
    	// The template sees three names: metadata for the procedure, date for the current time,
    	// and util for the shared helper.
    	renderer.addToContext("metadata",storedProcedure);
    	renderer.addToContext("date",new DateTime());
    	renderer.addToContext("util",generatorUtil);
	}

    private void ensureDirectoryTree(File targetFile) throws IOException {
		// outputFile is always built with destinationDirectory as its parent, so getParent is not
		// null here.
		File directory = new File(targetFile.getParent());

		if(!directory.exists()) {
			if(!directory.mkdirs()) {
				throw new IOException("Unable to create directory: " + directory.getAbsolutePath());
			}
		}
	}
}
