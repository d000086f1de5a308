/*
 * Ant task that opens every file included by its filesets as a zip archive and records each .class
 * entry with the archive name and entry size where it was first seen. A later entry with the same
 * path is compared by size: a different size fails the build or only logs an error, depending on
 * failOnError, while an equal size logs a warning. classesMap is shared by all archives of one
 * run, so the order of filesets and files decides which archive counts as the first.
 */
package pt.opensoft.ant;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.tools.ant.types.FileSet;

import pt.opensoft.util.ListUtil;

/**
 * Verifica se existem classes duplicadas nos jars indicados.
 */
public class FindDuplicateClassesTask extends MatchingTask {

    /**
     * FileSets added by addFileset, walked in insertion order by execute.
     */
    protected Vector filesets = new Vector();
    /**
     * Package prefixes in dotted form; stays null without an exclude attribute, and then nothing
     * is skipped.
     */
    private List exclude = null;
    private boolean failOnError = true;
    /**
     * Entry path to ClassInfo of its first occurrence; never cleared, so a reused task instance
     * still sees entries from earlier runs.
     */
    private Map classesMap = new HashMap();

    // Construtores
    public FindDuplicateClassesTask() {
        super();
    }

    // Setters e Getters
    /**
     * Add a set of files to be checked.
     *
     * @param set
     *            a set of files.
     */
    public void addFileset(FileSet set) {
        filesets.addElement(set);
    }

    public void setExclude(String exclude) {
        if (exclude != null) {
            this.exclude = ListUtil.toList(exclude, ",");
        }
    }

    public void setFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
    }

    public void validate() throws BuildException {
        if (filesets.size() == 0) {
            throw new BuildException("At least a fileset element is required!", super.location);
        }
    }

    public void execute() throws BuildException {
        for (int i = 0; i < filesets.size(); i++) {
            FileSet fs = (FileSet) filesets.elementAt(i);
            DirectoryScanner ds = fs.getDirectoryScanner(super.project);

            String[] list;

            list = ds.getIncludedFiles();
            for (int j = 0; j < list.length; j++) {
                log("Processing " + list[j]);
                try {
                    // Exceptions escaping process, including the BuildException for a size clash,
                    // are wrapped and stop the build at that file.
                    process(new File(ds.getBasedir(), list[j]));
                } catch (Exception e) {
                    throw new BuildException(e);
                }
            }
        }
    }

    public void process(File lib) throws Exception {
        try {

            // A file that is not a zip makes ZipFile throw IOException, which the catch below
            // turns into a logged error so the build goes on.
            ZipFile file = new ZipFile(lib);

            Enumeration en = file.entries();
            while (en.hasMoreElements()) {
                final ZipEntry entry = (ZipEntry) en.nextElement();

                if (entry.getName().endsWith(".class")) {
                    // For example exclude "org.apache" skips the entry
                    // "org/apache/tools/ant/Task.class".
                    if (startsWith(exclude, entry.toString())) {
                        continue;
                    }

                    if (classesMap.get(entry.toString()) != null) {
                        ClassInfo colision = (ClassInfo) classesMap.get(entry.toString());
                        // Every later duplicate is compared with the first occurrence only; with
                        // A.class of 100 bytes in a.jar, 100 in b.jar and 120 in c.jar, b.jar gets
                        // a warning and c.jar an error naming a.jar.
                        if (colision.classSize != entry.getSize()) {
                            if (failOnError) {
                                throw new BuildException("A classe " + entry.toString()
                                        + " está duplicada e tem tamanho diferente " + "[" + colision.jarName + "] ["
                                        + lib.getName() + "]");
                            } else {
                                log("***** ERRO ***** : A classe " + entry.toString()
                                        + " está duplicada e tem tamanho diferente " + "[" + colision.jarName + "] ["
                                        + lib.getName() + "]", Project.MSG_ERR);
                            }
                        } else {
                            log("AVISO: A classe " + entry.toString()
                                    + " está duplicada embora tenha tamanho igual " + "[" + colision.jarName + "] ["
                                    + lib.getName() + "]", Project.MSG_WARN);
                        }
                    } else {
                        classesMap.put(entry.toString(), new ClassInfo(lib.getName(), entry.getSize()));
                    }
                }
            }
            file.close();
        } catch (IOException e) {
            log("Error processing " + lib.getName() + ". Not a jar?", Project.MSG_ERR);
            e.printStackTrace();
        }
    }

    private boolean startsWith(List classNames, String className) {
        if (classNames == null) {
            return false;
        }
        for (Iterator iterator = classNames.iterator(); iterator.hasNext();) {
            String classNameInList = (String) iterator.next();
            // Zip entry names use '/', so dotted prefixes are converted before matching.
            if (className.startsWith(classNameInList.replace('.', '/'))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Archive name and uncompressed size of the first occurrence of a class entry.
     */
    static class ClassInfo {
        public String jarName;
        public long classSize;

        public ClassInfo(String jarName, long classSize) {
            this.jarName = jarName;
            this.classSize = classSize;
        }
    }
}
