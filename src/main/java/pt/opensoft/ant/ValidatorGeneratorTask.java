/*
 * Ant task that generates a validator source for each matched Java file. execute scans srcDir with
 * the task's include and exclude patterns. process then parses each file with QDox, renders
 * validator.vsl with the parsed class as "class", and writes the result. The first failing file
 * stops the build, wrapped in a BuildException.
 */
package pt.opensoft.ant;

import com.thoughtworks.qdox.JavaDocBuilder;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaSource;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.taskdefs.MatchingTask;

import pt.opensoft.text.VelocityRenderer;

/* generate validators from java source files
 */
public class ValidatorGeneratorTask extends MatchingTask{
	
	private File srcDir = null;
	
	public void setSrcDir(File srcDir) {
		this.srcDir = srcDir;
	}
	
	public void execute() throws BuildException {
		DirectoryScanner ds = getDirectoryScanner(srcDir);
		String[] files = ds.getIncludedFiles();
        for (int i = 0; i < files.length; i++) {
			System.out.println("file = " + files[i]);
			try {
				process(srcDir+"/"+files[i]);
			}catch(Exception e){
				throw new BuildException(e);
			}
    	}
	}
	
	public void process(String pathToSrcFile) throws Exception{
		JavaDocBuilder builder = new JavaDocBuilder();
		builder.addSource(new FileReader(pathToSrcFile));
		// Only the first class of the file is used; any further classes in it get no validator.
		JavaSource jsource = builder.getSources()[0];
		JavaClass jclass = jsource.getClasses()[0];
		
		log("Generating validator for " + jclass.getFullyQualifiedName());
		
		VelocityRenderer.initVelocityEngine(null, "file, classpath");				
		VelocityRenderer renderer = new VelocityRenderer("validator.vsl");
		renderer.addToContext("class", jclass);
		
		// The path comes from the declared package, not the scanned path, e.g. pt.beans.Customer
		// under src gives src/pt/beans/CustomerValidator.java.
		String fileName = srcDir+"/"+
                   jclass.getPackageName().replace('.', '/') +
                   "/"+
                   jclass.getName() + "Validator.java";

		FileWriter writer = new FileWriter(fileName);
		renderer.renderToWriter(writer);
		writer.close();
		
	}
}
