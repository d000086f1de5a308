/*
 * Runs the example Ant build once for the whole class, with its output in a temporary folder, then
 * checks the files and log it produced. The remaining tests call the tasks directly on that same
 * project. The build's log is kept in memory so tests can search it for messages the tasks wrote.
 * Every test depends on runExampleBuild having succeeded, because the version, the generated
 * sources, the compiled classes and the dup jars all come from it.
 */
package pt.opensoft.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.types.FileSet;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.util.DateTime;

/**
 * The Ant tasks as examples/ant/build.xml runs them (output in a temporary folder), then their rules.
 */
public class AntTasksTest {

    /**
     * A class-level rule, so the folder lives across all tests and is removed after the last one.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File out;
    private static Project project;
    private static ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeClass
    public static void runExampleBuild() {
        out = tmp.getRoot();
        project = new Project();
        // These are user properties read by build.xml: out is the output folder and deps is this
        // JVM's class path.
        project.setUserProperty("out", out.getPath());
        project.setUserProperty("deps", System.getProperty("java.class.path"));
        DefaultLogger logger = new DefaultLogger();
        logger.setMessageOutputLevel(Project.MSG_INFO);
        // Normal and error output both go to the same in-memory log, with autoflush on.
        logger.setOutputPrintStream(new PrintStream(log, true));
        logger.setErrorPrintStream(new PrintStream(log, true));
        project.addBuildListener(logger);
        project.init();
        // The path is relative to the working directory, so the test must run from the project
        // root.
        ProjectHelper.configureProject(project, new File("examples/ant/build.xml"));
        // A failing task throws here and fails the whole class before any test runs.
        project.executeTarget("all");
    }

    private static List<String> lines(String path, String charset) throws IOException {
        // Reads a file relative to the build output, in the charset given for that file.
        return Files.readAllLines(new File(out, path).toPath(), java.nio.charset.Charset.forName(charset));
    }

    @Test
    public void exampleBuildRunsEachTask() throws IOException {
        // The change log starts with the version and today's date in brackets, then a blank line,
        // then one line per change.
        assertEquals(Arrays.asList("[Versão 1.2.0 (" + new DateTime().formatDate() + ")]", "",
                "- Nova validação do NIF do funcionário no Quadro 01",
                "- Impressão do comprovativo com o número de partes"), lines("CHANGES.txt", "ISO-8859-1"));

        // After the build the version property is 1.3.0, the same value written to
        // version.properties.
        assertEquals("1.3.0", project.getProperty("version"));
        assertTrue(lines("version.properties", "ISO-8859-1").contains("version=1.3.0"));

        // A duplicate class of a different size is logged with both jar names, and the example
        // build still completes.
        assertTrue(log.toString("UTF-8"), log.toString("UTF-8")
                .contains("A classe exemplo/Dup.class está duplicada e tem tamanho diferente [a.jar] [b.jar]"));

        // the generated validator, beans and message classes were compiled by the build's javac
        assertTrue(new File(out, "classes/exemplo/ContribuinteValidator.class").exists());
        assertTrue(new File(out, "classes/exemplo/host/ConsultaContribuinteRequest.class").exists());
        assertTrue(new File(out, "classes/exemplo/rest/Contribuinte.class").exists());
        assertTrue(new File(out, "classes/exemplo/rest/Morada.class").exists());
    }

    @Test
    public void messageGeneratorWritesClassesAndTestFile() throws IOException {
        for (String name : new String[] {"ConsultaContribuinteRequest", "ConsultaContribuinteResponse",
                "inner/InnerMorada", "exception/ConsultaContribuinteException"}) {
            assertTrue(name, new File(out, "msg/exemplo/host/" + name + ".java").exists());
        }
        String request = new String(Files.readAllBytes(new File(out, "msg/exemplo/host/ConsultaContribuinteRequest.java")
                .toPath()), StandardCharsets.UTF_8);
        assertTrue(request.contains("public class ConsultaContribuinteRequest extends HostRequestImpl"));
        assertTrue(request.contains("public ConsultaContribuinteRequest(String nif, String tipo)"));
        // The generated request lists C among the allowed values of tipo.
        assertTrue(request.contains("possibleValues_tipo.add(\"C\");"));

        // the response's test file: code, version, data length, response code, then one line per field
        List<String> test = lines("msgtests/A10201.txt", "ISO-8859-1");
        // The runs of 30 and 20 blanks are fields padded with spaces, and the date line is today's
        // date.
        assertEquals(Arrays.asList("A102", "01", "0071", "000", String.format("%30s", ""), new DateTime().format("yyyyMMdd"),
                "A", "1", "N", String.format("%20s", ""), "0000000"), test);
    }

    @Test
    public void incVersionRules() {
        IncVersion inc = new IncVersion();
        // Carry runs right to left, so 1.9.9 becomes 2.0.0. A single part 9 becomes 10, so the
        // leftmost part has no cap.
        assertEquals("2.0.0", inc.increment("1.9.9"));
        assertEquals("10", inc.increment("9"));
        // A blank version gives an empty string.
        assertEquals("", inc.increment("  "));
        assertEquals("1.4", new IncVersion(3).increment("1.2"));
        inc.setSeparator("-");
        inc.setMax(19);
        // With max 19 the last part goes from 9 to 10 without carrying.
        assertEquals("1-10", inc.increment("1-9"));
    }

    @Test
    public void changeLogOfTheSameVersionCopiesTheWholeLog() throws IOException {
        MakeChangeLog task = new MakeChangeLog();
        task.setProject(project);
        task.setInputFilePath("examples/ant/input/changelog.txt");
        task.setOutputFilePath(new File(out, "ALL.txt").getPath());
        // The last and current versions are equal, so the whole input log is copied: six lines,
        // ending with the first version's entry.
        task.setLastVersion("1.2.0");
        task.setCurrentVersion("1.2.0");
        task.execute();
        List<String> all = lines("ALL.txt", "ISO-8859-1");
        assertEquals(6, all.size());
        assertEquals("- Primeira versão", all.get(5));
    }

    @Test
    public void duplicatesFailTheBuildUnlessOfTheSameSize() {
        FindDuplicateClassesTask same = newFindDuplicates("a.jar");
        same.addFileset(jars("a.jar"));
        // The same jar listed twice gives duplicate classes of the same size, which the task
        // accepts.
        same.execute();

        FindDuplicateClassesTask different = newFindDuplicates("a.jar");
        different.addFileset(jars("b.jar"));
        try {
            // a.jar and b.jar hold exemplo/Dup.class at different sizes, so execute must throw a
            // BuildException that names it.
            different.execute();
            fail("duplicate class of another size");
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("exemplo/Dup.class"));
        }
    }

    /**
     * Returns a task that already holds a fileset for the given jar; callers then add the second
     * fileset.
     */
    private static FindDuplicateClassesTask newFindDuplicates(String jar) {
        FindDuplicateClassesTask task = new FindDuplicateClassesTask();
        task.setProject(project);
        task.addFileset(jars(jar));
        return task;
    }

    private static FileSet jars(String includes) {
        FileSet set = new FileSet();
        set.setProject(project);
        // The jars are read from the dup folder under the build output.
        set.setDir(new File(out, "dup"));
        set.setIncludes(includes);
        return set;
    }
}
