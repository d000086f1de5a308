/*
 * Filters an error-report log that holds one report after another. Each report has a header of
 * system properties and a body that ends at a line of asterisks. parse calls readReport
 * repeatedly, and readReport first reads the header through processErrorHeader and then the body.
 * Reports whose header lacks the requested AppId or AppVersion are dropped. Identical reports are
 * grouped by a key and counted, then written in order of falling count. parse closes both streams,
 * so an instance can be parsed only once.
 */
package pt.opensoft.tools;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import pt.opensoft.util.StringUtil;

public class FilterErrorReporting
{
  /**
   * Sentinel keys that readReport returns for reports that fail the filters; parse skips them.
   */
  private static final String DIFF_VERSION = "version differ";
  private static final String DIFF_APP     = "application differ";
  private static final String DEFAULT_FILENAME = "error-reporting.txt";

  /**
   * Opened by the constructors and closed at the end of parse.
   */
  private BufferedReader sourceFile;
  private FileWriter targetFile;

  public FilterErrorReporting(String filename, String parsedFilename)
    throws FileNotFoundException, IOException
  {
    this(new FileReader(filename), parsedFilename);
  }

  public FilterErrorReporting(Reader file, String parsedFilename)
    throws IOException
  {
    this.sourceFile = new BufferedReader(file);
    this.targetFile = new FileWriter(parsedFilename);
  }

  /**
   * Reads the report header lines into sysProperties.
   */
  private void processErrorHeader(BufferedReader file, StringBuffer sysProperties)
    throws IOException
  {
    String buffer = file.readLine();
    if (buffer == null)
      return;

    sysProperties.append(buffer + System.getProperty("line.separator"));

    buffer = file.readLine();
    if (buffer == null)
      return;

    sysProperties.append(buffer + System.getProperty("line.separator"));

    // A header without "AppVersion" in its first two lines ends after those two lines. Otherwise
    // the loop below keeps adding non-blank lines up to and including the dashed separator, or
    // until end of file.
    if (sysProperties.toString().indexOf("AppVersion") == -1)
    {
      return;
    }

    do
    {
      buffer = file.readLine();
      if (!StringUtil.isEmpty(buffer))
      {
        sysProperties.append(buffer + System.getProperty("line.separator"));
      }
    } while (buffer != null
        && !buffer.equals("---------------------------------------------------------"));

    return;
  }

  private String readReport(
    BufferedReader file,
    StringBuffer error,
    StringBuffer sysProperties,
    String application,
    String currentVersion)
    throws IOException
  {
    this.processErrorHeader(file, sysProperties);

    String errorMsg = "";
    String buffer = "";

    // Reads body lines up to and including the asterisk terminator; blank lines are left out of
    // the body text.
    do
    {
      buffer = file.readLine();
      if (!StringUtil.isEmpty(buffer))
      {
        error.append(buffer + System.getProperty("line.separator"));
        // The key is built from every body line that contains ErrorMsg or AppVersion, joined
        // without separators. Reports with equal values on those lines therefore group together
        // even when their other lines differ.
        if (buffer.indexOf("ErrorMsg") != -1)
        {
          errorMsg += buffer;
        }
        else if (buffer.indexOf("AppVersion") != -1)
        {
          errorMsg += buffer;
        }
      }

    } while (buffer != null
        && !buffer.equals("*********************************************************"));

    String properties = sysProperties.toString();

    // verifica se é da aplicação especificada
    if (buffer != null && properties.indexOf("AppId=" + application) == -1)
    {
      return DIFF_APP;
    }

    // verifica se é da versão especificada
    if (buffer != null && properties.indexOf("AppVersion=" + currentVersion) == -1)
    {
      return DIFF_VERSION;
    }

    // Falls back to the whole body text as key. At end of file with nothing read, the body is
    // empty, so "" is returned and the parse loop stops.
    return StringUtil.isEmpty(errorMsg) ? error.toString() : errorMsg;
  }

  public void parse(String application, String current_version)
  {

    Map errors = new HashMap();
    StringBuffer errorBuffer, sysPropBuffer;
    String errorStr;
    Error error;

    try
    {
      do
      {
        // Fresh buffers for each report, because the first report of each key keeps them inside
        // its Error.
        errorBuffer = new StringBuffer();
        sysPropBuffer = new StringBuffer();
        errorStr = readReport(sourceFile, errorBuffer, sysPropBuffer, application, current_version);

        // The continue jumps to the loop condition. The sentinels are not empty, so reading goes
        // on, and only an empty key ends it.
        if (StringUtil.isEmpty(errorStr) || DIFF_APP.equals(errorStr)
            || DIFF_VERSION.equals(errorStr))
          continue;

        // The first occurrence stores its body and header text; each later report with the same
        // key only raises that entry's count.
        error = (Error) errors.get(errorStr);
        if (error == null)
          errors.put(errorStr, new Error(errorBuffer.toString(), sysPropBuffer.toString()));
        else
          error.count++;
      }
      while (!StringUtil.isEmpty(errorStr));
    }
    catch (IOException ioeReader)
    {
      System.err.println("Error parsing the source file\n");
      ioeReader.printStackTrace();
    }
    finally
    {
      try
      {
        sourceFile.close();
      }
      catch (IOException ioeReader)
      {
      }
    }
    // fim da leitura do ficheiro
    SortedSet sortedSet = new TreeSet(new ErrorComparator());
    sortedSet.addAll(errors.values());

    try
    {
      Iterator i = sortedSet.iterator();
      while (i.hasNext())
      {
        error = (Error) i.next();
        targetFile.write(error.toString());
      }

    }
    catch (IOException ioeWriter)
    {
      System.err.println("Error writing to file.");
      ioeWriter.printStackTrace();
    }
    finally
    {
      try
      {
        targetFile.close();
      }
      catch (IOException ioeWriter)
      {
      }
    }
  }

  class Error
  {
    /**
     * Starts at 1 because an Error is created on the first occurrence of its key.
     */
    int count = 1;

    String sysString = "";

    String errorString;

    Error(String error)
    {
      errorString = error;
    }

    Error(String error, String sysProp)
    {
      sysString = sysProp;
      errorString = error;
    }

    public String toString()
    {
      // Writes a count line, then the header text, then the body text of the first occurrence.
      return "----> Ocorrências: " + count + System.getProperty("line.separator") + sysString
          + System.getProperty("line.separator") + errorString;
    }
  }

  class ErrorComparator implements Comparator
  {
    public int compare(Object o1, Object o2)
    {
      Error e1 = (Error) o1;
      Error e2 = (Error) o2;
      // Sorts by descending count: counts 5 and 2 give 2 - 5 = -3, so the count-5 entry comes
      // first. Equal counts return -1, so ties keep no defined order.
      return (e1.count == e2.count) ? -1 : e2.count - e1.count;
    }

    public boolean equals(Object obj)
    {
      return false;
    }
  }

  public static void main(String[] args)
  {
    if (args.length < 2)
    {
      usage(null, 0);
    }
    else
    {

      String application = args[0];
      String currentVersion = args[1];

      // A destination is taken from the fourth argument only; without it the output is
      // "<application>-error-reporting.txt". The origin defaults to "error-reporting.txt".
      String destinationFilename = args.length > 3 ? args[3] : application + "-"
          + DEFAULT_FILENAME;
      String originFilename = args.length > 2 ? args[2] : DEFAULT_FILENAME;

      try
      {
        FilterErrorReporting parser = new FilterErrorReporting(originFilename, destinationFilename);
        System.out.print("Starting parse... ");
        parser.parse(application, currentVersion);
        System.out.println("done.");
      }
      catch (IOException ioe)
      {
        System.err.println("\nError parseing the error reporting.");
        ioe.printStackTrace();
      }
    }
  }

  public static void usage(String msg, int code)
  {
    System.out.println("Usage: FilterErrorReporting <application> <version> [origin_file] [destination_file]");
    System.out.println("   application      : application id");
    System.out.println("   version          : application version");
    System.out.println("   origin_file      : input error reporting filename");
    System.out.println("   destination_file : output error reporting filename");
    System.out.println();
    if (msg != null)
    {
      System.out.println("ERROR: " + msg);
      System.out.println();
    }
    // Ends the JVM with the given code; main passes 0 when arguments are missing.
    System.exit(code);
  }

}
