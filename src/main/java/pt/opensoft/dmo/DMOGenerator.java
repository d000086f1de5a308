/*
 * Writes Java source for data manipulation objects (DMOs), one per table class, from command-line
 * settings. main takes the source directory and base package as the first two arguments and reads
 * every other option from index 2 onward. It stores the on/off switches in the static flags
 * object, which the instance methods read later. It then builds the tables directory and hands it,
 * with a new DMOGenerator, to processFiles. generate writes the DMO file and, when business is on,
 * an implementation file; generateClass emits each class section in a fixed order, with each group
 * of methods enabled by its own flag.
 */
package pt.opensoft.dmo;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.dbaccess.Table;
import pt.opensoft.dbaccess.TableField;
import pt.opensoft.util.ListUtil;
import pt.opensoft.util.StringUtil;

/**
 * Generates the Java code to perform simple TABLES operations:
 * <ul>
 * <li>data manipulation object (DMO),</li>
 * <li>data manipulation object implementation with finders, getters.</li>
 * </ul>
 */
public class DMOGenerator extends Generate
{
    /**
     * Option names are matched case-sensitively and must equal an argument exactly; INCLUDES has
     * the same text as the literal that getIncludes searches for.
     */
    public static String IMPLBASE = "-implbase";
    public static String TABLE_SUFFIX = "-tablesuffix";
    public static String INCLUDES = "-includes";
    public static String FINDERS = "-finders";
    public static String GETTERS = "-getters";
    public static String SETTERS = "-setters";
    public static String GETLIST = "-getlist";
    public static String COUNT = "-count";
    public static String HAS = "-has";
    public static String BUSINESS = "-business";
    /**
     * Static, so one set of switches serves every generator instance in the JVM; main fills it
     * before calling processFiles, and the generation methods only read it.
     */
    public static Flags flags = new Flags();
    /**
     * Main method.
     * @param args Arguments supplied by the user
     */
    public static void main ( String args[] )
    throws Exception
    {
        int numParams = args.length;
        // Both positional arguments are required; with fewer, only the help text is printed and
        // nothing is generated.
        if ( numParams < 2 )
        {
            printHelp();
            return;
        }
        File baseDirFiles = new File ( args[0] );
        String basePackage = args[1];
        try
        {
            // With no -implbase argument this stays null and is passed on as null.
            String implbase = getParameter ( IMPLBASE,args,null );
            String tablessuffix = getParameter ( TABLE_SUFFIX,args,"tables" );
            // Only a case-insensitive "YES" turns a flag on, so "no", "y" or "true" all turn it
            // off; an option given as the last argument with no value keeps the default "YES".
            flags.setFinders ( getParameter ( FINDERS,args,"YES" ).equalsIgnoreCase("YES") );
            flags.setGetters( getParameter ( GETTERS,args,"YES" ).equalsIgnoreCase("YES") );
            flags.setSetters( getParameter ( SETTERS,args,"YES" ).equalsIgnoreCase("YES") );
            flags.setGetList ( getParameter ( GETLIST,args,"YES" ).equalsIgnoreCase("YES") );
            flags.setIsCount ( getParameter ( COUNT,args,"YES" ).equalsIgnoreCase("YES") );
            flags.setHas ( getParameter ( HAS,args,"YES" ).equalsIgnoreCase("YES") );
            flags.setBusiness( getParameter ( BUSINESS,args,"YES" ).equalsIgnoreCase("YES") );
            List includes = getIncludes ( args );
            // Turns dots into slashes, so basePackage "pt.app" with suffix "tables" gives
            // "pt/app/tables", resolved below the source directory.
            String tablesDir = StringUtil.replace(basePackage,".","/")+"/"+StringUtil.replace(tablessuffix,".","/");
            File tablesFullDirFiles = new File ( baseDirFiles,tablesDir );
            printParams ( baseDirFiles,tablesFullDirFiles,basePackage,implbase,tablessuffix,includes );
            System.out.println(flags);
            Generate generate = new DMOGenerator();
            processFiles ( tablesFullDirFiles,includes,generate,baseDirFiles,basePackage,implbase,tablessuffix );
        }
        catch (ArrayIndexOutOfBoundsException aioobe)
        {
            printHelp();
        }
    }
    /**
     * Generates the java files with DMO.
     * @param dir Directory that encloses the subdirectories with source code
     * @param basePackage Base package of the project sources
     * @param dmoImplPackage Package of the implementation of the data
     * manipulation objects
     * @param tableName Name of the TABLES class
     * @param dirPackage Name of the package with class definitions for TABLES
     * @throws IOException Error reading or writing files
     */
    protected void generate
    ( File dir
            ,String basePackage
            ,String dmoImplPackage
            ,String tableName
            ,String dirPackage
    )
    throws IOException
    {
        // DMO classes always go in the base package plus ".dmo"; "pt.app" gives package
        // "pt.app.dmo" and directory "pt/app/dmo".
        String objectPackage = basePackage + "." + "dmo";
        String objectDir = StringUtil.replace ( objectPackage,".","/" );
        String implDir = StringUtil.replace ( dmoImplPackage,".","/" );
        // The package of the table classes the DMO imports, such as "pt.app.tables" when
        // dirPackage is "tables".
        String classPackage = basePackage + "." + dirPackage;
        generateDMOFile
        (tableName, classPackage, dir, objectDir, objectPackage, dmoImplPackage);
        // With business off, only the DMO file is written, not its implementation.
        if ( flags.isBusiness() )
        {
            // With no implementation package, the implementation class is written into the DMO
            // package and directory instead.
            if ( dmoImplPackage == null )
            {
                generateDMOImplFile ( tableName, dir, objectDir, objectPackage, objectPackage );
            } else {
                generateDMOImplFile ( tableName, dir, implDir, dmoImplPackage, objectPackage );
            }
        }
    }
    protected void generateClass ( PrintWriter out, String objectPackage,String classPackage,String className,String tableName,Table table,String dmoImplClass )
    {
        generatePackage ( out,objectPackage );
        // date and timestamp fields need the util imports
        boolean existsTimestamp = false;
        // The loop stops at the first DATE or TIMESTAMP column, since one is enough to need the
        // imports.
        for ( Iterator iter = table.getFields().iterator(); iter.hasNext(); )
        {
            TableField field = ( TableField ) iter.next();
            if ( field.getType() == Types.DATE
                    || field.getType() == Types.TIMESTAMP )
            {
                existsTimestamp = true;
                break;
            }
        }
        generateImports ( out,classPackage,existsTimestamp );
        generateCopyright ( out );
        // The declaration must come before every member and the end declaration last, or the
        // generated file will not compile.
        generateClassDeclaration ( out,className );
        generateSerialVersionUID ( out );
        generateStaticFields ( out,tableName );
        generateFields ( table,out,tableName );
        generateConstructors ( out,className );
        // The finder, list and count methods all reference dmoImplClass, so the help text asks for
        // business to be on whenever these are on.
        if ( flags.isFinders() )
        {
            generateFindByPK ( out,dmoImplClass,table );
            generateFindByPKForUpdate ( out,dmoImplClass,table );
            generateFindByQuery ( out,dmoImplClass );
        }
        if ( flags.isGetList() )
        {
            generateGetListByQuery ( out,dmoImplClass );
        }
        if ( flags.isCount() )
        {
            generateCountByQuery ( out,dmoImplClass );
        }
        if ( flags.isGetters() )
        {
            generateGetters ( table,out );
        }
        if ( flags.isHas() )
        {
            generateHas ( table,out );
        }
        if ( flags.isSetters() )
        {
            generateSetters ( table,out );
        }
        generateClassEndDeclaration ( out );
    }
    protected void generateBusinessObjectDefaultConstructor
    ( PrintWriter
            out,String className
    )
    {
        // With setters on, the emitted no-arg constructor calls super with a fresh record from the
        // generated class's table field, so setters have a record to write into.
        if ( ! flags.isSetters() )
        {
            super.generateBusinessObjectDefaultConstructor ( out,className );
        } else {
            out.println ( "\tpublic " + className + " () {" );
            out.println ( "\t    super(table.newRecord());" );
            out.println ( "\t}" );
        }
    }
    /**
     * The search starts at index 2 to skip the positional arguments. It returns the argument after
     * the first match that has one. For example, ["src","pt.app","-finders","no"] gives "no" for
     * FINDERS. The following argument is returned even if it is itself an option name.
     */
    public static String getParameter ( String parameter, String[] args, String defaultValue )
    {
        for ( int i=2; i < args.length; i++ )
        {
            if ( parameter.equals ( args[i] ) )
            {
                if ( (i+1) < args.length )
                {
                    return args[ i+1 ];
                }
            }
        }
        return defaultValue;
    }
    public static void printParameters ( String[] args )
    {
        for ( int i=0; i < args.length; i++ )
        {
            System.out.println( args[i] );
        }
    }
    /**
     * The list is built by ListUtil.toList starting at the element after "-includes", so that
     * option belongs at the end of the arguments; null means it is absent or has nothing after it.
     */
    public static List getIncludes ( String[] args )
    {
        for ( int i=2; i < args.length; i++ )
        {
            if ( "-includes".equals ( args[i] ) )
            {
                if ( (i+1) < args.length )
                {
                    return ListUtil.toList ( args,i+1 );
                }
            }
        }
        return null;
    }
    public static void printHelp()
    {
        System.out.println("Usage: DMOGenerator <srcdir> <basepackage> [options] [-includes File1 File2 ... FileN]");
        System.out.println("<srcdir>    base directory of the project sources");
        System.out.println("<base>      base package of the project sources");
        System.out.println(INCLUDES+" list of files to include in generation (if empty generate for all)");
        System.out.println("Options:");
        System.out.println(IMPLBASE+" package of dmo implementations (default=business)");
        System.out.println(TABLE_SUFFIX+" package of table implementations (default=tables)");
        System.out.println(FINDERS+" <yes|no> default=yes (if yes business must also be yes)");
        System.out.println(SETTERS+" <yes|no> default=yes");
        System.out.println(HAS+" <yes|no> default=yes");
        System.out.println(GETTERS+" <yes|no> default=yes ");
        System.out.println(GETLIST+" <yes|no> default=yes (if yes business must also be yes)");
        System.out.println(COUNT+" <yes|no> default=yes (if yes business must also be yes)");
        System.out.println(BUSINESS+" <yes|no> default=yes (if yes business must also be yes)");
    }
    /**
     * Every switch defaults to true, so a section is generated unless its option explicitly says
     * otherwise.
     */
    static protected class Flags
    {
        boolean finders = true;
        boolean getList = true;
        boolean count = true;
        boolean getters = true;
        boolean setters = true;
        boolean has = true;
        boolean business = true;

        public boolean isFinders()
        {
            return finders;
        }
        public void setFinders(boolean finders)
        {
            this.finders = finders;
        }
        public boolean isGetList()
        {
            return getList;
        }
        public void setGetList(boolean getList)
        {
            this.getList = getList;
        }
        public boolean isCount()
        {
            return count;
        }
        /**
         * Named setIsCount, unlike the other setters, but it sets the count field that isCount
         * reads.
         */
        public void setIsCount(boolean isCount)
        {
            this.count = isCount;
        }
        public boolean isGetters()
        {
            return getters;
        }
        public void setGetters(boolean getters)
        {
            this.getters = getters;
        }
        public boolean isSetters()
        {
            return setters;
        }
        public void setSetters(boolean setters)
        {
            this.setters = setters;
        }
        public boolean isHas()
        {
            return has;
        }
        public void setHas(boolean has)
        {
            this.has = has;
        }
        public boolean isBusiness()
        {
            return business;
        }
        public void setBusiness(boolean business)
        {
            this.business = business;
        }

        /**
         * main prints this so the user can see the switches in effect before generation starts.
         */
        public String toString()
        {
            return "Flags{" +
                "finders=" + finders +
                ", getList=" + getList +
                ", count=" + count +
                ", getters=" + getters +
                ", setters=" + setters +
                ", has=" + has +
                ", business=" + business +
            '}';
        }
    }
}
