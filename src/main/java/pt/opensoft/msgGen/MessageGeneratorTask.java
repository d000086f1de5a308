/*
 * Turns XML message descriptors into Java source files as an Ant task. It also writes an optional
 * fixed-width sample response file. Each descriptor included by the task's file patterns is parsed
 * with the shared SAXBuilder, and its root "package" attribute picks an output directory below
 * generatedDir. Each request, response, block, complexBlock or groupBlock child is rendered
 * through its own Velocity template. A group field adds a class in the "inner" subpackage, and any
 * rendered part adds one exception class. The constructor sets up the builder and the Velocity
 * engine, so every render in execute depends on it having run.
 */
package pt.opensoft.msgGen;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.velocity.anakia.AnakiaJDOMFactory;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXParseException;

import pt.opensoft.io.VariableSizeWriter;
import pt.opensoft.text.VelocityRenderer;
import pt.opensoft.util.DateTime;

/**
 * Generates java classes from a XML description of a host message
 */
public class MessageGeneratorTask extends MatchingTask
{
  /**
   * Created once in the constructor and reused for every descriptor; the Anakia factory builds the
   * element tree that templates reach through "root".
   */
  private SAXBuilder builder;
  //Where to put the generated files.
  private File generatedDir = null;
  // Where to find the source descriptor files.
  private File descriptorsDir = null;
  // Whether or not to perform timestamp checking.
  private boolean lastModifiedCheck = true;
  /** Should we generate test files after generating message classes? */
  private boolean generateTestFiles = false;
  /** Where the test files will be generated */
  private File generatedTestsDir = null;
  private static final String EXTENSION = ".java";
  private static final String MESSAGE_REQ_CLASS_TEMPLATE = "messageRequest.vsl";
  private static final String MESSAGE_RESP_CLASS_TEMPLATE = "messageResponse.vsl";
  private static final String MESSAGE_INNER_CLASS_TEMPLATE = "messageClass.vsl";
  private static final String MESSAGE_BLOCK_CLASS_TEMPLATE = "messageBlock.vsl";
  private static final String MESSAGE_COMPLEX_BLOCK_CLASS_TEMPLATE = "messageComplexBlock.vsl";
  private static final String MESSAGE_GROUP_BLOCK_CLASS_TEMPLATE = "messageGroupBlock.vsl";
  private static final String MESSAGE_EXCEPTION_CLASS_TEMPLATE = "messageException.vsl";
  private static final String REQUEST_SUFFIX = "Request";
  private static final String RESPONSE_SUFFIX = "Response";
  private static final String EXCEPTION_PACKAGE = "exception";
  private static final String INNER_PACKAGE = "inner";
  /**
   * Field widths used only by the generated test file: message code, version, response code, data
   * length and more-entries flag.
   */
  private static final int CODE_LENGTH = 4;
  private static final int VERSION_LENGTH = 2;
  private static final int RESPONSE_CODE_LENGTH = 3;
  private static final int DATA_LENGTH_LENGTH = 4;
  private static final int MORE_ENTRIES_FLAG_LENGTH = 1;

  /**
   * Starts the Velocity engine with both file and classpath resource loaders, so bare template
   * names such as messageRequest.vsl resolve from either; a failure there makes the task
   * unconstructible.
   */
  public MessageGeneratorTask()
    throws Exception
  {
    builder = new SAXBuilder();
    builder.setFactory( new AnakiaJDOMFactory() );
    VelocityRenderer.initVelocityEngine( null, "file, classpath" ); //NOI18N
  }

  public void setDescriptorsDir( final File descriptorsDir )
  {
    this.descriptorsDir = descriptorsDir;
  }

  public void setGeneratedDir( final File generatedDir )
  {
    this.generatedDir = generatedDir;
  }

  public void setGeneratedTestsDir( File generatedTestsDir )
  {
    this.generatedTestsDir = generatedTestsDir;
  }

  /**
   * Only "false", "no" or "off", in any case, turn the check off; any other value leaves the field
   * as it was, and a null argument throws NullPointerException.
   */
  public void setLastModifiedCheck( final String lastmod )
  {
    if ( lastmod.equalsIgnoreCase( "false" )
      || lastmod.equalsIgnoreCase( "no" )
      || lastmod.equalsIgnoreCase( "off" ) )
    {
      lastModifiedCheck = false;
    }
  }

  public void setGenerateTestFiles( boolean generateTestFiles )
  {
    this.generateTestFiles = generateTestFiles;
  }

  @Override
  public void execute()
    throws BuildException
  {
    // The descriptors directory defaults to the project directory resolved from "."; the output
    // directory has no default, so leaving it unset aborts the build.
    if ( descriptorsDir == null )
    {
      descriptorsDir = project.resolveFile( "." );
    }

    if ( generatedDir == null )
    {
      final String msg = "destdir attribute must be set!";
      throw new BuildException( msg );
    }

    log( "Transforming into: " + generatedDir.getAbsolutePath(),
      Project.MSG_INFO );
    // The scanner applies the inherited include and exclude patterns relative to descriptorsDir;
    // each match is processed in turn, and an uncaught failure stops the remaining files.
    final DirectoryScanner scanner = getDirectoryScanner( descriptorsDir );
    final String[] list = scanner.getIncludedFiles();
    for ( int i = 0; i < list.length; i++ )
    {
      process( descriptorsDir, list[ i ], generatedDir );
    }
  }

  /** Processes a single descriptor file */
  private void process( final File baseDir,
    final String xmlFile, final File destDir )
    throws BuildException
  {
    File outFileReq = null;
    File outFileResp = null;
    File outFileBlock = null;
    File inFile = null;
    try
    {
      inFile = new File( baseDir, xmlFile );
      log( "Input:  " + xmlFile, Project.MSG_INFO );

      Document root = builder.build( inFile );
      // Base name for every output file of this descriptor, taken from the root "name" attribute
      // through Util.firstToUp.
      String outputClassName = new Util().firstToUp(root.getRootElement().getAttributeValue( "name" ));
      // The package becomes nested directories, e.g. package "a.b" under "gen" gives gen/a/b;
      // mkdirs ignores its result here, so ensureDirectoryFor below reports a failure.
      final File realDestDir = convertJavaPath2File( destDir, root.getRootElement().getAttributeValue( "package" ));
      realDestDir.mkdirs();
      // For base name X the outputs are XRequest.java, XResponse.java and X.java, all in the
      // package directory.
      outFileReq = new File( realDestDir, outputClassName
        + REQUEST_SUFFIX + EXTENSION );
      outFileResp = new File( realDestDir, outputClassName
        + RESPONSE_SUFFIX + EXTENSION );
      outFileBlock = new File( realDestDir, outputClassName + EXTENSION );

      // File.lastModified returns 0 for a missing file, so a missing request or response output
      // always forces generation; a descriptor with only a block part therefore regenerates on
      // every run.
      if ( !lastModifiedCheck || inFile.lastModified() > outFileReq.lastModified()
          || inFile.lastModified() > outFileResp.lastModified() )
      {
        ensureDirectoryFor( outFileReq );
        // Wraps the whole root element; every template receives it as "metadata", and the
        // exception template also receives it as "message".
        Message message = new Message( root.getRootElement() );
        boolean generateException = false;

        // getChild returns only the first child with that name, so repeated part elements beyond
        // the first are ignored.
        if (root.getRootElement().getChild( "request" ) != null)
        {
          // Receives the raw "name" attribute, not the capitalized outputClassName.
          OneWayMessage request = new OneWayMessage( root.getRootElement().getChild( "request" ), root.getRootElement()
              .getAttributeValue( "name" ));
          renderFile( root, message, request, MESSAGE_REQ_CLASS_TEMPLATE, outFileReq );
          final File innerDestDir = new File(realDestDir, INNER_PACKAGE);
          if ( request.getGroupField() != null )
          {
            renderInner( innerDestDir, request, root, message );
          }
          // Any rendered part sets this, so the exception class is written once per descriptor
          // however many parts exist.
          generateException = true;
        }
        
        if (root.getRootElement().getChild( "response" ) != null)
        {
          OneWayMessage response = new OneWayMessage( root.getRootElement().getChild( "response" ), root.getRootElement()
              .getAttributeValue( "name" ));
          renderFile( root, message, response, MESSAGE_RESP_CLASS_TEMPLATE, outFileResp );
          final File innerDestDir = new File(realDestDir, INNER_PACKAGE);
          if ( response.getGroupField() != null )
          {
            renderInner( innerDestDir, response, root, message );
          }

          // Test data files are produced only for responses, into generatedTestsDir.
          if ( generateTestFiles )
          {
            generateTestFile( generatedTestsDir, response );
          }
          generateException = true;
        }
        
        // The block, complexBlock and groupBlock branches all write outFileBlock, so when several
        // are present the last one rendered is what remains on disk.
        if (root.getRootElement().getChild( "block" ) != null)
        {
          Block block = new Block( root.getRootElement().getChild( "block" ), root.getRootElement()
              .getAttributeValue( "name" ));
          renderFile( root, message, block, MESSAGE_BLOCK_CLASS_TEMPLATE, outFileBlock );
          generateException = true;
        }

        if (root.getRootElement().getChild( "complexBlock" ) != null)
        {
          ComplexBlock block = new ComplexBlock( root.getRootElement().getChild( "complexBlock" ), root.getRootElement()
             .getAttributeValue( "name" ));
          renderFile( root, message, block, MESSAGE_COMPLEX_BLOCK_CLASS_TEMPLATE, outFileBlock );
          generateException = true;
        }

        if (root.getRootElement().getChild( "groupBlock" ) != null)
        {
          GroupBlock block = new GroupBlock( root.getRootElement().getChild( "groupBlock" ), root.getRootElement()
             .getAttributeValue( "name" ));
          renderFile( root, message, block, MESSAGE_GROUP_BLOCK_CLASS_TEMPLATE, outFileBlock );
          generateException = true;
        }

        if ( generateException )
        {
          renderException(realDestDir, outputClassName, root, message );
        }
      }
    }
    catch ( JDOMException e )
    {
        // Parse errors do not fail the build: a SAX parse error prints its message with line and
        // column, any other cause prints a stack trace, and processing continues with the next
        // descriptor, whereas any other Throwable is wrapped in a BuildException.
        if (e.getCause() != null)
        {
            Throwable rootCause = e.getCause();
            if (rootCause instanceof SAXParseException)
            {
                System.out.println("");
                System.out.println("Error: " + rootCause.getMessage());
                System.out.println("       Line: " + ((SAXParseException)rootCause).getLineNumber()
                        + " Column: " + ((SAXParseException)rootCause).getColumnNumber());
                System.out.println("");
            } else{
                rootCause.printStackTrace();
            }
        }
        else
            e.printStackTrace();
    }
    catch ( Throwable e )
    {
        e.printStackTrace();
        throw new BuildException( e );
    }
  }

  /**
   * Chosen for request and response objects; the template sees the shared context plus the one-way
   * message as "message", and the writer is closed in the finally block even if rendering throws.
   */
  private void renderFile( Document root, Message message, OneWayMessage oneWayMessage, String template, File outFile )
    throws Exception
  {
    VelocityRenderer renderer = new VelocityRenderer( template );
    initContext( renderer, root, message );
    renderer.addToContext( "message", oneWayMessage );
    FileWriter writer = new FileWriter( outFile );
    try
    {
      renderer.renderToWriter( writer );
      writer.flush();
    }
    finally
    {
      writer.close();
    }

    log( "Output: " + outFile, Project.MSG_INFO );
  }

  /**
   * Overload for blocks and group fields; Java picks it whenever the argument's static type is not
   * OneWayMessage.
   */
  private void renderFile( Document root, Message message, Object block, String template, File outFile )
    throws Exception
  {
    VelocityRenderer renderer = new VelocityRenderer( template );
    initContext( renderer, root, message );
    renderer.addToContext( "message", block );
    FileWriter writer = new FileWriter( outFile );
    renderer.renderToWriter( writer );
    writer.flush();
    writer.close();

    log( "Output: " + outFile, Project.MSG_INFO );
  }

  /**
   * Writes XException.java into the "exception" subdirectory; the template gets the whole Message
   * as "message" and the class name as "exception".
   */
  private void renderException( File realDestDir,
    final String outputClassName, Document root, Message message )
    throws Exception
  {
    File exceptionDestDir = new File( realDestDir, EXCEPTION_PACKAGE );
    exceptionDestDir.mkdirs();
    File outFile = new File( exceptionDestDir, outputClassName
      + "Exception" + EXTENSION );

    VelocityRenderer renderer = new VelocityRenderer( MESSAGE_EXCEPTION_CLASS_TEMPLATE );
    initContext( renderer, root, message );
    renderer.addToContext( "message", message );
    renderer.addToContext( "exception", outputClassName + "Exception" );
    FileWriter writer = new FileWriter( outFile );
    renderer.renderToWriter( writer );
    writer.flush();
    writer.close();

    log( "Output: " + outFile, Project.MSG_INFO );
  }

  /**
   * The inner class file is named after the group field's class name and rendered through the
   * Object overload of renderFile.
   */
  private void renderInner( File innerDestDir,
    OneWayMessage request, Document root, Message message )
    throws Exception
  {
    innerDestDir.mkdirs();
    File outFile = new File( innerDestDir, request.getGroupField().getClassName() + EXTENSION );
    renderFile( root, message, request.getGroupField(), new File( MESSAGE_INNER_CLASS_TEMPLATE ).getPath(), outFile );
  }

  /**
   * Context keys every template relies on; "date" is the moment of rendering, so outputs differ
   * between runs even for unchanged descriptors.
   */
  private void initContext( final VelocityRenderer renderer,
    final Document root, final Message message )
  {
    renderer.addToContext( "root", root.getRootElement() );
    renderer.addToContext( "metadata", message ); // maybe this should be "message"
    renderer.addToContext( "exceptionsPackage", EXCEPTION_PACKAGE );
    renderer.addToContext( "innerPackage", INNER_PACKAGE );
    renderer.addToContext( "date", new Date() );
    renderer.addToContext( "util", new Util() );
  }

  /** Ensures that the directory which will contain
   ** this target file exists. */
  private void ensureDirectoryFor( final File targetFile )
    throws BuildException
  {
    final File directory = new File( targetFile.getParent() );
    if ( !directory.exists() )
      {
      if ( !directory.mkdirs() )
        {
        throw new BuildException( "Unable to create directory: "
          + directory.getAbsolutePath() );
        }
      }
  }

  /**
   * Each dot-separated segment becomes one directory level; an empty package string returns
   * rootDir itself.
   */
  private File convertJavaPath2File( final File rootDir, final String packageName )
  {
    File result = rootDir;
    StringTokenizer sTokenizer = new StringTokenizer( packageName, "." );
    while ( sTokenizer.hasMoreTokens() )
    {
      result = new File( result, sTokenizer.nextToken() );
    }

    return result;
  }

  /**
   * Writes a sample response named code plus version plus ".txt", with each value on its own line,
   * in the order header, data length, response code, fields, then the optional group entry.
   */
  private void generateTestFile( File destDir, OneWayMessage response )
  {
    destDir.mkdirs();
    File testFile = new File( destDir, response.getCode() + response.getVersion() + ".txt" );
    log( "Test File: " + testFile, Project.MSG_INFO );
    try
    {
      // Each separator is written with its own length as width, so it is emitted unchanged on any
      // platform.
      final String line_separator = System.getProperty( "line.separator" );
      VariableSizeWriter writer = new VariableSizeWriter( new FileWriter( testFile ), 1000 );

      // header
      writer.writeString( response.getCode(), CODE_LENGTH );
      writer.writeString( line_separator, line_separator.length() );
      writer.writeNumeric( response.getVersion(), VERSION_LENGTH );
      writer.writeString( line_separator, line_separator.length() );
      // Without a group, the data length is the 3-character response code plus the fields; e.g.
      // fields totalling 50 give 53 in a 4-wide numeric.
      if ( response.getGroupField() == null )
      {
        // data length
        writer.writeNumeric( RESPONSE_CODE_LENGTH + response.getFieldsLength(), DATA_LENGTH_LENGTH );
      }
      else
      {
        // With a group, the data length also counts the digits of maxOccurs, the flag byte and one
        // block; e.g. fields 50, maxOccurs 20, flag present, block 30 give 3+50+2+1+30 = 86.
        int hasMoreEntriesSize = response.getHasMoreEntriesFlag() ? MORE_ENTRIES_FLAG_LENGTH : 0;
        writer.writeNumeric( RESPONSE_CODE_LENGTH + response.getFieldsLength()
          + String.valueOf( response.getGroupField().getMaxOccurs() ).length()
          + hasMoreEntriesSize + response.getGroupField().getBlockLength(), DATA_LENGTH_LENGTH );
      }

      writer.writeString( line_separator, line_separator.length() );

      //response code
      writer.writeNumeric( "0", RESPONSE_CODE_LENGTH );
      writer.writeString( line_separator, line_separator.length() );

      // fields
      writeFields( writer, response.getFields() );

      // group field
      if ( response.getGroupField() != null )
      {
        // number of occurrences
        writer.writeNumeric( "1", String.valueOf( response.getGroupField().getMaxOccurs() ).length() );
        writer.writeString( line_separator, line_separator.length() );

        // has more entries
        if ( response.getGroupField().getHasMoreEntriesFlag() )
        {
          // The more-entries flag is always "N", so the sample claims no further pages.
          writer.writeString( "N", MORE_ENTRIES_FLAG_LENGTH );
          writer.writeString( line_separator, line_separator.length() );
        }

        // array fields
        writeFields( writer, response.getGroupField().getFields() );
      }

      writer.close();
    }
    catch ( IOException e )
    {
      // An I/O failure only prints a message; generation of the message classes is unaffected and
      // the build continues.
      System.out.println( "Could not create test file: " + testFile + " (" + e + ")" );
    }
  }

  /**
   * Picks one sample value per field in this order of checks: numeric or float gives "0", date
   * gives the current time in the field's format, no validator gives blanks, otherwise the
   * validator supplies it; each value is followed by a line separator.
   */
  private void writeFields( VariableSizeWriter writer, Collection fields )
    throws IOException
  {
    final String line_separator = System.getProperty( "line.separator" );
    for ( Iterator iterator = fields.iterator(); iterator.hasNext(); )
    {
      Field field = (Field) iterator.next();
      if ( field.isNumeric() || field.isFloat() )
      {
        writer.writeNumeric( "0", field.getLength() );
      }
      else if (field.isDate() )
      {
        writer.writeDate( new DateTime(), field.getFormat() );
      }
      else if ( field.getValidator() == null )
      {
        writer.writeString( " ", field.getLength() );
      }
      else
      {
        writer.writeString( field.getValidator().generateTestField(), field.getLength() );
      }

      writer.writeString( line_separator, line_separator.length() );
    }
  }

}
