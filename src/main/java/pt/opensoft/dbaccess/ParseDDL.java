/*
 * Turns a SQL DDL script into generated Java source files, one per table and one per view, by
 * filling in text templates. main passes the command line to getParams, which sets the shared
 * static option fields, and then start reads the DDL as one line and loads the type conversion
 * properties. parseDDL then splits the script into commands and sends CREATE TABLE, CREATE VIEW
 * and ALTER TABLE commands to builders that record each table or view as a Hashtable holding its
 * name, class names, type, field hashes and field order. Commands are handled in file order, so a
 * table must be created before any ALTER TABLE or view that refers to it. makeTableTemplates and
 * makeViewTableTemplates cut per-field fragments out of the templates, expand them for every field
 * and write the results through writeFile, and most failures end the program through
 * System.exit(1).
 */
package pt.opensoft.dbaccess;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import pt.opensoft.io.FileUtil;
import pt.opensoft.text.Regex;
import pt.opensoft.util.RandomUtil;
import pt.opensoft.util.StringUtil;

/*---------------------------------------------------------------------------------
 | MODULE: ParseDDL.java
 | CLASS: ParseDDL
 +---------
 |
 | DESCRIPTION:
 |
 | This class will generate Java Table classes from a DDL file.
 |
 | USAGE:
 |
 | java [OPTIONS] pt.opensoft.dbaccess.ParseDDL <DDL_FILENAME>
 |
 | EXAMPLE:
 |
 | java pt.opensoft.dbaccess.ParseDDL DDL.sql
 |
 +--------------------------------------------------------------------------------*/

public class ParseDDL
{
	  //----------------
	 // CLASS CONSTANTS
	//----------------

private static final String
TABLE_TEMPLATE_FILENAME = "Table.java.template",
VIEW_TABLE_TEMPLATE_FILENAME = "ViewTable.java.template",
TYPES_FILENAME = "types.prp";

/**
 * Platform line and path separators; lineSeparator is also what separates the generated
 * declarations, so output files use the line ending of the machine that runs the tool.
 */
private static final String
lineSeparator = System.getProperty("line.separator"),
fileSeparator = System.getProperty("file.separator");

	  //-----------------------------------------------------
	 // INSTANCE/CLASS VARIABLES WITH OPTION DEFAULT VALUES
	//-----------------------------------------------------

private static String
filename = null,
packageName = null,
destinationDir = ".",
templateFilename = TABLE_TEMPLATE_FILENAME,
vtemplateFilename = VIEW_TABLE_TEMPLATE_FILENAME,
typesFilename = TYPES_FILENAME,
server = "sqlServer";

/**
 * Verbosity level from -debug: 0 prints one progress dot per DDL command, 1 adds table, view and
 * file messages, 2 to 5 add field and type-lookup detail, and 9 also echoes every generated file.
 */
private static int debug = 0;

/**
 * Option switches read by the parse and generation methods; all of them are static and set only by
 * getParams before start runs.
 */
private static boolean
timestamps = true, // detect and mark timestamp tables
console = false,   // shows to console (does not write Table files)
sizes = false;     // generates size information about fields

	  //-------
	 // ABOUT
	//-------

private static void about(String msg)
   {
   // Prints the usage text to standard output and the error, if there is one, to standard error,
   // then stops the JVM, so callers can treat any call as terminal.
   System.out.println();
   System.out.println("USAGE: ParseDDL [options] <DDL filename>");
   System.out.println();
   System.out.println("OPTIONS:");
   System.out.println("  -p              package-name  package name, e.g.: pt.opensoft.dbaccess");
   System.out.println("  -d              dir-name      destination directory name, e.g.: "+fileSeparator+"tmp");
   System.out.println("  -c                            generate files to console"+fileSeparator+"tmp");
   System.out.println("  -template       filename      filename of table template: default '"+templateFilename+"'");
   System.out.println("  -vtemplate      filename      filename of view table template: default '"+vtemplateFilename+"'");
   System.out.println("  -types          filename      filename of the types conversion file: default '"+typesFilename+"'");
   System.out.println("  -server         name          default: sqlServer");
   System.out.println("  -sizes                        adds field size information");
   System.out.println("  -notimestamps                 no timestamp tables");
   System.out.println("  -debug          level         debug level 1 (less verbose) .. 9 (more verbose)");
   System.out.println();

   // An empty or null message prints only the usage text, but the exit status is still 1.
   if (msg != null && !msg.equals(""))
      {
      System.err.println(lineSeparator+"ERROR: "+msg);
      }

   // about never returns; the checks in getParams rely on this instead of using else branches or
   // return statements.
   System.exit(1);
   }

	  //------
	 // MAIN
	//------

public static void main(String[] args)
   {
   // Running with no arguments at all stops here before any option is parsed.
   if (args.length == 0) about("missing DDL filename");

   // The options must be stored in the static fields before start runs, because every later step
   // reads them.
   getParams(args);
   start();
   }

	  //--------------------------------------------------
	 // getParams::processes applications parameters
	// ARGS:
	//   /args/  application parameters
	//--------------------------------------------------

public static void getParams(String[] args)
    {
	// Walks the arguments left to right: each option consumes itself and, for valued options, the
	// next argument, and any other token is taken as the DDL filename.
	int pos = 0;

	while (pos < args.length)
		{
		if (args.length == pos) about("missing DDL filename");

		// A second -p is rejected because packageName is no longer null once the first one is
		// read.
		if (args[pos].equals("-p"))
			{
			if (packageName != null) about("two package names not allowed");

			pos++;

			if (args.length <= pos) about("missing package name");

			packageName = args[pos];
			pos++;
			continue;
			}

		if (args.length == pos) about("missing DDL filename");

		if (args[pos].equals("-d"))
			{
			// Repeats are detected by comparing with the default, so "-d . -d out" is accepted
			// (the first leaves "." in place) while "-d a -d b" is rejected.
			if (!destinationDir.equals(".")) about("two destination directory names not allowed");

			pos++;

			if (args.length <= pos) about("missing destination directory name");

			destinationDir = args[pos];
		    pos++;
			continue;
			}

		if (args.length == pos) about("missing DDL filename");

		if (args[pos].equals("-template"))
			{
			// As with -d, giving the default template name twice is not caught, because the check
			// only sees a value that differs from the default.
			if (!templateFilename.equals(TABLE_TEMPLATE_FILENAME)) about("two table template filenames not allowed");

			pos++;

			if (args.length <= pos) about("missing table template filename");

			templateFilename = args[pos];
			pos++;
			continue;
			}

		if (args.length == pos) about("missing DDL filename");

		if (args[pos].equals("-vtemplate"))
			{
			if (!vtemplateFilename.equals(VIEW_TABLE_TEMPLATE_FILENAME)) about("two view table template filenames not allowed");

			pos++;

			if (args.length <= pos) about("missing view table template filename");

			vtemplateFilename = args[pos];
			pos++;
			continue;
			}

		if (args.length == pos) about("missing DDL filename");

		if (args[pos].equals("-types"))
			{
			if (!typesFilename.equals(TYPES_FILENAME)) about("two types filenames not allowed");

			pos++;

			if (args.length <= pos) about("missing types filename");

			typesFilename = args[pos];
			pos++;
			continue;
			}

		if (args.length == pos) about("missing DDL filename");

		// -server has no repeat check, so the last one given wins.
		if (args[pos].equals("-server"))
			{
			pos++;

			if (args.length <= pos) about("missing server name");

			server = args[pos];
            // Only a server given with -server is lowercased; the built-in default stays
            // "sqlServer", and alterTable compares server names without regard to case.
            server = server.toLowerCase();
			pos++;
			continue;
			}

		if (args.length == pos) about("missing DDL filename");

		if (args[pos].equals("-sizes"))
			{
			sizes = true;
			pos++;
			continue;
			}

		if (args.length == pos) about("missing DDL filename");

		if (args[pos].equals("-debug"))
			{
			// The repeat check looks at the value, so "-debug 0 -debug 3" passes because the first
			// level leaves debug at 0.
			if (debug != 0) about("two debug levels not allowed");

			pos++;

			if (args.length <= pos) about("missing debug level");

			try
			   {
			   debug = Integer.parseInt(args[pos]);
			   }
			catch (NumberFormatException e)
			   {
			   about("debug level must be a number: '"+args[pos]+"'");
			   }

			pos++;
			continue;
			}

		if (args.length == pos) about("missing DDL filename");

		if (args[pos].equals("-notimestamps"))
			{
			timestamps = false;
			pos++;
			continue;
			}

		if (args.length == pos) about("missing DDL filename");

		if (args[pos].equals("-c"))
			{
			console = true;
			pos++;
			continue;
			}

		// Only one non-option argument is allowed; a second one ends the program with the usage
		// text.
		if (filename != null) about("unknown option "+filename);

		filename = args[pos];
		pos++;
		}

	// With only options and no filename, the program stops here.
	if (filename == null) about("missing DDL filename");
    }

	  //-------
	 // start
	//-------

public static void start()
   {
   System.out.println("Readind DDL schema file '"+filename+"'...");
   // readDDL joins the lines with spaces, so each statement becomes a single line that the later
   // regular expressions can match with ".*".
   String ddl = readDDL(filename);

   System.out.println("Readind types file '"+typesFilename+"'...");
   Properties types = readTypes(typesFilename);

   Hashtable
   tables = new Hashtable(),
   views = new Hashtable();

   System.out.println("Parsing DDL...");
   // Fills both hashes in place; tables must be complete before views are resolved, because view
   // fields look up their source tables by name.
   parseDDL(tables, views, types, ddl);

   System.out.println("Reading Tables Java Template '"+templateFilename+"'...");
   String tableTemplate = readTableTemplate(templateFilename);

   System.out.println("Making Tables Java...");
   makeTableTemplates(tableTemplate, tables, destinationDir);

   // The view template is read only when at least one CREATE VIEW was found, so the view template
   // file does not have to exist when the DDL has no views.
   if (views.isEmpty()) return;

   System.out.println("Reading View Tables Java Template '"+vtemplateFilename+"'...");
   String viewTableTemplate = readTableTemplate(vtemplateFilename);

   System.out.println("Making View Tables Java...");
   // The tables hash is passed as well, because each view takes its base class name and
   // unqualified fields from the first table in its FROM list.
   makeViewTableTemplates(viewTableTemplate, tables, views, destinationDir);
   }

	  //----------------------------------------------------
	 // parseDDL::parses DDL file
	// NOTE:
	//   /tables/  storage for table hashes
	//            /table/      storage for actual table hash
	//            /table/name  table name
	//            /table/type  table type (Table, TimestampTable)
	//            /table/max   maximum size of all field ids of this table
	//            /table/fields         storage for table fields hash
	//            /table/fields/field
	//            /table/fields/field/id
	//            /table/fields/field/key
	//            /table/orderedFields  vector with field names (in order of original DDL)
	//----------------------------------------------------

public static void parseDDL(
	Hashtable tables,
	Hashtable views,
	Hashtable types,
	String ddl)
	{
	try
	   {
	   // Splits the one-line script on semicolons and on "go" with whitespace on both sides;
	   // because readFile turned line breaks into spaces, a "go" on its own line in the file
	   // appears here as " go ".
	   Regex regex = new Regex("\\sgo\\s|;", 1);

	   List commands = regex.split(ddl);

	   Iterator it = commands.iterator();

	   while (it.hasNext())
	      {
	      String command = (String)it.next();

	      // At debug level 0 a dot is printed for every command as a progress indicator.
	      if (debug == 0)
		     {
		     System.out.print(".");
		     }

	      // The command type is chosen by searching anywhere in the command text, in this order;
	      // commands that match none of the three phrases are ignored.
	      if (new Regex("create table", 1).contains(command))
	         {
	         createTable(types, tables, command);
	         continue;
	         }

	      if (new Regex("create view", 1).contains(command))
	         {
	         createView(tables, views, command);
	         continue;
	         }

	      if (new Regex("alter table", 1).contains(command))
	         {
	         alterTable(tables, command);
	         }
	      }
	   }
	catch (Exception e)
	   {
	   System.err.println("ERROR: "+e.getMessage());
	   e.printStackTrace(System.err);
	   System.exit(1);
	   }
	}

	  //----------------------------------------------------
	 // createTable::creates table object hash
	// ARGS:
	//   /types/    type conversion table
	//   /tables/   all object tables
	//   /ddl/      DDL string
	//----------------------------------------------------

public static void createTable(
	Hashtable types,
	Hashtable tables,
	String ddl
	)
	{
	try
	   {
	   // Captures the table name after CREATE TABLE and, through the greedy ".*", everything from
	   // the first opening parenthesis up to the closing parenthesis at the end of the command; a
	   // command that does not fit this shape is skipped without an error.
	   Regex regex = new Regex("CREATE\\s+TABLE\\s+(\\S+)\\s*\\((.*)\\)\\s*$", 1);

	   if (regex.contains(ddl))
	      {
	      String tableName = regex.getGroup(1);
          String fieldsDDL = regex.getGroup(2);

          // The table hash starts with name, className and fullClassName; createTableFields then
          // adds max, fields, orderedFields and type. For table "Customer" with -p a.b,
          // fullClassName is "a.b.CustomerTable".
          Hashtable table = new Hashtable();
          table.put("name", tableName);
          table.put("className", tableName+"Table");

          if (packageName == null)
             {
             table.put("fullClassName", tableName+"Table");
             }
          else
             {
             table.put("fullClassName", packageName+"."+tableName+"Table");
             }

	      if (debug >= 1) System.out.println(lineSeparator+"  Creating Table '"+tableName+"'...");

          // The fields text is the column list without the outer parentheses, for example "id int
          // NOT NULL, name varchar(40) NULL".
          createTableFields(types, table, fieldsDDL);

	      // The table is stored under its name as written in the DDL; a later CREATE TABLE with
	      // the same name replaces the earlier entry.
	      tables.put(tableName, table);
          }
	   }
	catch (Exception e)
	   {
	   System.out.println("createTable::"+e);
	   e.printStackTrace(System.err);
	   System.exit(1);
	   }
	}

	  //-------------------------------------------------------------
	 // createTableFields::creates table fields and metadata
	// ARGS:
	//   /types/     type conversion table
	//   /table/     table hash
	//   /fieldsDDL/ field list to create
	// RETN:
	//  /table/max            max field length
	//-------------------------------------------------------------

public static void createTableFields(
	Hashtable types,
	Hashtable table,
	String fieldsDDL)
	{
	// orderedFields keeps the DDL column order used for generation, while fields maps each column
	// name to its hash of id, size, nulls, type and, after ALTER TABLE, key.
	Vector orderedFields = new Vector();
    Hashtable fields = new Hashtable();

	int max = 0; // maximum field id length (used to pad field ids)

	try
	   {
       // Rewrites "(p,s)" size pairs with a semicolon so that the comma split below does not cut a
       // column in two: " decimal(10,2)" becomes " decimal(10;2)".
       Regex regex = new Regex("(\\s+\\S+\\(\\d+)\\,(\\d+\\))");
       fieldsDDL = regex.substitute(fieldsDDL, "$1;$2", -1);

       // Regex 2 is tried before regex 3 because the plain NULL pattern would also match the end
       // of "NOT NULL" and leave "NOT" in the type text.
       Regex fieldDDLRegex1 = new Regex("^\\s*(\\S+)\\s+");
	   Regex fieldDDLRegex2 = new Regex("(.*)\\s+NOT\\s+NULL", 1);
	   Regex fieldDDLRegex3 = new Regex("(.*)\\s+NULL", 1);
       Regex fieldDDLRegex5 = new Regex("(.*)\\((\\d+)\\)");
       Regex fieldDDLRegex6 = new Regex("(.*)\\((\\d+)\\;(\\d+)\\)");

       // Each piece of the split is one column definition, possibly with leading spaces, which
       // regex 1 allows for.
       List list = (new Regex(",")).split(fieldsDDL);
       Iterator it = list.iterator();

	   while (it.hasNext())
	      {
	      String fieldDDL = (String)it.next();

          if (!fieldDDLRegex1.contains(fieldDDL))
	         {
	         throw new Exception("createFields::incorrect syntax::missing column name::"+fieldDDL);
	         }

          String fieldName = fieldDDLRegex1.getGroup(1);
	      // The id is the upper-cased column name, and max tracks the longest id, e.g. ids "ID"
	      // and "STATUSDATE" give max 10.
	      String fieldId = getFieldId(fieldName);

	      if (fieldId.length() > max) max = fieldId.length();

	      String fieldNulls = "NULL";

	      // Strips the nullability suffix so that only the name and type remain: "amount
	      // decimal(10;2) NOT NULL" leaves " amount decimal(10;2)" with fieldNulls "NOT NULL".
	      if (fieldDDLRegex2.contains(fieldDDL))
	         {
	         fieldDDL = fieldDDLRegex2.getGroup(1);
	         fieldNulls = "NOT NULL";
	         }
	      else if (fieldDDLRegex3.contains(fieldDDL))
	         {
	         fieldDDL = fieldDDLRegex3.getGroup(1);
	         }

	      // Defaults used when no type text follows the column name: type "integer" and size "-1".
	      String fieldSize = "-1";
	      String fieldType = "integer";

	      // Built per column because the pattern starts with the column name; group 1 is the rest
	      // of the definition, trimmed into the raw server type.
	      Regex fieldDDLRegex4 = new Regex(fieldName+"\\s+(.*)\\s*$");

		  if (fieldDDLRegex4.contains(fieldDDL))
		     {
		     fieldType = fieldDDLRegex4.getGroup(1).trim();
		     }

	      // A single size such as "varchar(40)" gives type "varchar" and size "40"; the precision
	      // form with a semicolon fails this pattern and falls to the next one.
	      if (fieldDDLRegex5.contains(fieldType))
	         {
	         fieldType = fieldDDLRegex5.getGroup(1);
	         fieldSize = fieldDDLRegex5.getGroup(2);
	         }
	      else if (fieldDDLRegex6.contains(fieldType))
	         {
	         fieldType = fieldDDLRegex6.getGroup(1);

	         int size1 = Integer.parseInt(fieldDDLRegex6.getGroup(2));
	         int size2 = Integer.parseInt(fieldDDLRegex6.getGroup(3));
	         // For "decimal(10;2)" the size is 10 + 2 = 12 and the type is "decimal".
	         fieldSize = Integer.toString(size1+size2);
	         }

          Hashtable field = new Hashtable();

          if (debug >= 2) System.out.println(lineSeparator+"    Creating field: "+fieldName);

          if (debug >= 3) System.out.println("      "+fieldId+"  "+fieldType+"  "+fieldSize+"  "+fieldNulls);

          // Replaces the server type with the JDBC type from the types file; when no entry
          // matches, the raw server type is kept.
          fieldType = getJdbcType(types, server, fieldType);

		  if (debug >= 3) System.out.println("      "+fieldId+"  "+fieldType+"  "+fieldSize+"  "+fieldNulls);

          field.put("id", fieldId);
		  field.put("size", fieldSize);
		  field.put("nulls", fieldNulls);
	      field.put("type", fieldType);
          orderedFields.addElement(fieldName);
          fields.put(fieldName, field);
	      }
	   }
	catch (Exception e)
	   {
	   System.err.println("ERROR: "+e.getMessage());
	   e.printStackTrace(System.err);
	   System.exit(1);
	   }

	// max is stored as a string, like every other table entry, and parsed back to an int in
	// makeTableTemplates.
	table.put("max", ""+max);
	table.put("fields", fields);
	table.put("orderedFields", orderedFields);
    table.put("type", "Table");

	// A table is marked TimestampTable only when it has columns named exactly "status" and
	// "statusDate" and is neither "Session" nor a name ending in "Log" in any letter case; for
	// example, "OrderLog" stays a plain Table.
	if (timestamps)
	   {
	   String tableName = (String)table.get("name");
		Object status = fields.get("status");
		Object statusDate = fields.get("statusDate");

		if (status != null &&
		statusDate != null &&
		!tableName.equalsIgnoreCase("Session") &&
		!tableName.substring(tableName.length()-3).equalsIgnoreCase("Log"))
		   {
		   table.put("type", "TimestampTable");
		   // The two columns leave the generation order, so no declarations are generated for
		   // them, but they stay in the fields hash.
		   orderedFields.removeElement("status");
		   orderedFields.removeElement("statusDate");
		   }
	   }
	}

	  //-----------------------------------------------------
	 // createView::creates create view table
	// ARGS:
	//   /tables/  table hash
	//   /views/   view hash
	//   /ddl/     SQL ddl command
	//-----------------------------------------------------

public static void createView(Hashtable tables, Hashtable views, String ddl)
   {
   try
      {
      // Group 1 is the view name, i.e. the first non-space token after CREATE VIEW.
      Regex viewDDLRegex1 = new Regex("CREATE\\s+VIEW\\s+(\\S+)",
		 1);

      if (!viewDDLRegex1.contains(ddl))
         {
         throw new Exception("undefined view name in ddl: "+ddl);
         }

      String viewName = viewDDLRegex1.getGroup(1);

      if (debug >= 1) System.out.println(lineSeparator+"  Creating View '"+viewName+"'...");

      Hashtable view = new Hashtable();
      // The view is registered before its entries are filled in; later puts change the same hash,
      // so the views map sees them.
      views.put(viewName, view);
      view.put("name", viewName);
      view.put("className", viewName+"ViewTable");
      view.put("type", "ViewTable");
      if (packageName == null)
         {
         view.put("fullClassName", viewName+"ViewTable");
         }
      else
         {
         view.put("fullClassName", packageName+"."+viewName+"ViewTable");
         }

      String columnNames = null;

      Regex viewDDLRegex2 =  new Regex("CREATE\\s+VIEW\\s+\\S+\\s*\\((.*)\\)",
         1);

      // An explicit column list after the view name supplies the view's field names; without one,
      // columnNames stays null and createViewFields uses the select list.
      if (viewDDLRegex2.contains(ddl))
         {
         columnNames = viewDDLRegex2.getGroup(1);
         }

      if (debug >= 2) System.out.println(lineSeparator+"    Columns '"+columnNames+"'");

      Regex viewDDLRegex3 = new Regex("SELECT\\s+DISTINCT\\s+(.*)\\s+FROM",
         1);

      Regex viewDDLRegex4 = new Regex("SELECT\\s+(.*)\\s+FROM",
         1);

      String selectFields;

      // The DISTINCT form is tried first so that the keyword is not taken as part of the first
      // select column.
      if (viewDDLRegex3.contains(ddl))
         {
         selectFields = viewDDLRegex3.getGroup(1);
         }
      else if (viewDDLRegex4.contains(ddl))
         {
         selectFields = viewDDLRegex4.getGroup(1);
         }
      else
         {
         throw new Exception("no select columns in create view ddl: "+ddl);
         }

      if (debug >= 2) System.out.println(lineSeparator+"    Select Fields '"+selectFields+"'");

      Regex viewDDLRegex5 = new Regex("FROM\\s+(.*)\\s+WHERE",
         1);

      Regex viewDDLRegex6 = new Regex("FROM\\s+(.*)",
         1);

      String tableNames;

      // The table list runs to WHERE when there is one, otherwise to the end of the command.
      if (viewDDLRegex5.contains(ddl))
         {
   		 tableNames = viewDDLRegex5.getGroup(1);
         }
      else if (viewDDLRegex6.contains(ddl))
         {
         tableNames = viewDDLRegex6.getGroup(1);
         }
      else
         {
         throw new Exception("no tables in create view ddl: "+ddl);
         }

      // Table names are split on commas and trimmed; the first one becomes the view's main table,
      // stored as tableName.
      Regex viewDDLRegex7 = new Regex(",", 1);

      List vTableNames = viewDDLRegex7.split(tableNames);
      Vector vTables = new Vector();
      Iterator it = vTableNames.iterator();

      while (it.hasNext())
         {
         String tableName = (String)it.next();
         tableName = tableName.trim();
         vTables.addElement(tableName);
         }

      if (debug >= 2) System.out.println("    View Tables: "+vTables);

      view.put("tables", vTables);
      view.put("tableName", vTables.elementAt(0));

      // Builds the view's fields, max and orderedFields from the column and select lists.
      createViewFields(tables, view, columnNames, selectFields);
      }
   catch (Exception e)
      {
      System.err.println("ERROR: "+e);
      e.printStackTrace(System.err);
      System.exit(1);
      }
   }

	  //---------------------------------------------------------------
	 // createViewFields::creates view table fields and metadata
	// ARGS:
	//   /tables/      table hash
	//   /view/        view hash
	//   /columnNames/ column list to create
	//   /selectFields/ select field list to create
	// RETN:
	//  /view/max            max field length
	//  /view/fields         storage for view fields
	//  /view/fields/field
	//  /view/orderedFields  vector with field names (in order of original DDL)
	//---------------------------------------------------------------

public static void createViewFields(
	Hashtable tables,
	Hashtable view,
	String columnNames,
	String selectFields)
	{
	Vector orderedFields = new Vector();
	Hashtable fields = new Hashtable();

    int max = 0; // maximum field id length (used to pad field ids)

    // Without an explicit column list, each select expression names itself, so "c.name" becomes a
    // field called "name".
    if (columnNames == null) columnNames = selectFields;

	try
	   {
	   List columns = (new Regex(",")).split(columnNames);
       List selectColumns = (new Regex(",")).split(selectFields);

       int i = 0;

       Iterator it = columns.iterator();

       while (it.hasNext())
          {
          String column = (String)it.next();
          // View columns and select columns are paired by position: the i-th column name takes its
          // source table and field from the i-th select expression.
          String selectColumn = (String)selectColumns.get(i);

          Regex regex1 = new Regex("(\\S+)");

          if (!regex1.contains(column))
             {
	         throw new Exception("incorrect syntax::missing column name::"+columnNames);
             }

          String columnName = regex1.getGroup(1);

          // Drops a qualifier from the column name, so "c.name" gives "name"; the greedy first
          // group makes "a.b.c" give "c".
          Regex regex2 = new Regex("\\S+\\.(\\S+)");

          if (regex2.contains(columnName))
             {
             columnName = regex2.getGroup(1);
             }

          Hashtable field = new Hashtable();

          String fieldId = getFieldId(columnName);

          field.put("name", columnName);
          field.put("id", fieldId);

	      if (fieldId.length() > max) max = fieldId.length();

          String tableName = null;
          String tableFieldName = null;

          // Splits a qualified select column at its last dot: "Customer.name" gives table
          // "Customer" and table field "name".
          Regex regex3 = new Regex("(\\S+)\\.(\\S+)");

          if (regex3.contains(selectColumn))
             {
             tableName = regex3.getGroup(1);
             tableFieldName = regex3.getGroup(2);
             }

          if (debug >= 2) System.out.println("    Adding field: "+columnName+" "+tableName+" "+tableFieldName);

          // Only qualified select columns carry source-table entries; for the others
          // makeViewTableTemplates uses the view's first table and the view field name.
          if (tableName != null)
             {
             field.put("tableName", tableName);
             field.put("tableFieldName", tableFieldName);
             // The table named in the select must already be in tables, which holds only when its
             // CREATE TABLE comes earlier in the DDL.
             Hashtable table = (Hashtable)tables.get(tableName);
             field.put("table", table);
             Hashtable tableFields = (Hashtable)table.get("fields");
             Hashtable tableField = (Hashtable)tableFields.get(tableFieldName);
             field.put("tableField", tableField);
             }

          // A duplicate column name replaces the earlier field hash but is added to orderedFields
          // again.
          fields.put(columnName, field);
          orderedFields.addElement(columnName);
		  i++;
          }
	   }
	catch (Exception e)
	   {
       System.err.println("ERROR: "+e);
       e.printStackTrace(System.err);
       System.exit(1);
	   }

    view.put("fields", fields);
	view.put("max", Integer.toString(max));
	view.put("orderedFields", orderedFields);
	view.put("type", "ViewTable");
	}

	  //----------------------------------------------------
	 // alterTable::alters table object hash
	// ARGS:
	//   /tables/   all object tables
	//   /ddl/      DDL string
	//----------------------------------------------------

public static void alterTable(Hashtable tables, String ddl)
	{
	try
	   {
	   // The table name must be made of word characters; the table must already have been created,
	   // because its fields hash is fetched here.
	   Regex tableNameRegex = new Regex("ALTER\\s+TABLE\\s+(\\w+)",
		  1);

	   if (!tableNameRegex.contains(ddl))
	      {
	      throw new Exception("missing table name::"+ddl);
	      }

	   String tableName = tableNameRegex.getGroup(1);

       Hashtable table = (Hashtable)tables.get(tableName);
       Hashtable fields = (Hashtable)table.get("fields");

	   // The primary key pattern depends on the server: a generic "ADD ... PRIMARY KEY (cols)" by
	   // default, two Oracle forms, and a SQL Server form that requires CLUSTERED.
	   String expr = "ADD\\s.*PRIMARY\\s+KEY\\s*\\((.*)\\)";

       // Oracle DDL with "ADD CONSTRAINT name PRIMARY KEY (cols)" takes the first pattern; "ADD
       // (PRIMARY KEY (cols))" takes the second.
       if (server.equalsIgnoreCase("ORACLE"))
          {
          if ((new Regex("ADD\\s*CONSTRAINT", 1)).contains(ddl))
             {
             expr = "ADD\\s+CONSTRAINT\\s.*PRIMARY\\s+KEY\\s*\\((.*)\\)";
             }
          else
             {
             expr = "ADD\\s*\\(\\s*PRIMARY\\s+KEY\\s*\\((.*)\\)\\s*\\)";
             }
          }
       else if (server.equalsIgnoreCase("SQLSERVER"))
          {
          // The built-in server name "sqlServer" falls into this branch, so by default only
          // "PRIMARY KEY CLUSTERED (...)" is recognised.
          expr = "ADD\\s.*PRIMARY\\s+KEY\\s+CLUSTERED\\s*\\((.*)\\)";
          }

	   // An ALTER TABLE that matches no primary key pattern, such as one adding a foreign key,
	   // changes nothing.
	   Regex regex1 = new Regex(expr, 1);

	   if (regex1.contains(ddl))
	      {
    	  if (debug >= 1) System.out.println(lineSeparator+"  Altering table '"+tableName+"'");

    	  // Group 1 is the key column list, e.g. "id, code", which is split on commas and trimmed
    	  // into "id" and "code".
    	  String keyFieldsDDL = regex1.getGroup(1);

    	  Regex regex2 = new Regex(",");
    	  List keyFields = regex2.split(keyFieldsDDL);
 	      Iterator it = keyFields.iterator();

 	      while (it.hasNext())
 	         {
 	         String fieldName = ((String)it.next()).trim();
 	         Hashtable field = (Hashtable)fields.get(fieldName);

   	         if (debug >= 2) System.out.println("    "+fieldName+" PRIMARY KEY");

 	         // The key flag makes makeTableTemplates put this field among the key declarations and
 	         // write "Key  " instead of "Field" in its template line.
 	         field.put("key", "true");
 	         }
	      }
	   }
	catch (Exception e)
	   {
	   System.err.println("ERROR: "+e);
	   e.printStackTrace(System.err);
	   System.exit(1);
	   }
	}

	  //------------------------------------------------------
	 // makeTableTemplates::makes the table java file(s)
	// ARGS:
	//   /tableTemplate/   java table template
	//   /tables/          all object tables
	//   /destinationDir/  destination directory name
	//-----------------------------------------------------

public static void makeTableTemplates(
	String tableTemplate,
	Hashtable tables,
	String destinationDir)
	{
	try
	   {
	   if (debug >= 1) System.out.println("  Inserting package name in template...");

	   // Without -p the whole packageDeclaration tag is removed; with -p the tag keeps only its
	   // inner text, whose packageName tags then take the package name.
	   if (packageName == null)
	      {
	      tableTemplate = new Regex("\\<packageDeclaration.*;\\s*\\>").substitute(tableTemplate, "");
	      }
	   else
	      {
	      tableTemplate = new Regex("\\<packageDeclaration\\s*(.*;\\s*)\\>").substitute(tableTemplate, "$1");
	      tableTemplate = new Regex("\\<packageName\\>").substitute(tableTemplate, packageName, -1);
	      }

       if (debug >= 1) System.out.println("  Reading field declaration from template...");

       // Group 1 is the field declaration fragment written inside the tag up to its semicolon; it
       // is the pattern expanded once for each field.
       Regex regex = new Regex("\\<fieldDeclaration(.*;)\\>");

	   if (!regex.contains(tableTemplate))
	      {
	      throw new Exception("invalid syntax in template::field declaration");
	      }

	   String fieldDeclaration = regex.getGroup(1);

	   if (debug >= 1) System.out.println("  Replacing field declaration in template...");

       // Empties the tag to a bare "<fieldDeclaration>" marker that later receives the finished
       // block; the fragment must be captured first, since this step removes it from the template.
       tableTemplate = (new Regex("(\\<fieldDeclaration).*;(\\>)")).substitute(tableTemplate, "$1$2");

	   if (debug >= 1) System.out.println("  Reading addField declaration from template...");

	   // The addField fragment is captured and emptied the same way; its fieldType, fieldSize and
	   // fieldKey tags are filled per field below.
	   Regex regex2 = new Regex("\\<addFieldDeclaration(.*;)\\>");

	   if (!regex2.contains(tableTemplate))
	      {
	      throw new Exception("invalid syntax in template::add field declaration");
	      }

	   String addFieldDeclaration = regex2.getGroup(1);

	   if (debug >= 1) System.out.println("  Replacing addField declaration in template...");

	   tableTemplate = (new Regex("(\\<addFieldDeclaration).*;(\\>)")).substitute(tableTemplate, "$1$2");

	   if (debug >= 1) System.out.println("  Making templates for each table...");

	   // Hashtable key order is unspecified, so the tables are written in no fixed order; each one
	   // starts from a fresh copy of the prepared template.
	   Enumeration keys = tables.keys();

	   while (keys.hasMoreElements())
	      {
	      String newTable = tableTemplate;

	      String tableName = (String)keys.nextElement();

	      newTable = (new Regex("\\<tableName\\>",
	         0)).substitute(newTable, tableName, -1);

	      Hashtable table = (Hashtable)tables.get(tableName);

	      // className is rebuilt from the table name here; it has the same value as the className
	      // stored by createTable.
	      String className = tableName+"Table";
	      String fullClassName = (String)table.get("fullClassName");

	      newTable = (new Regex("\\<className\\>",
	         0)).substitute(newTable, className, -1);

	      newTable = (new Regex("\\<fullClassName\\>",
	         0)).substitute(newTable, fullClassName, -1);

          // Each generated class receives a new random value, so regenerating a table changes its
          // serialVersionUID.
          newTable = (new Regex("\\<serialVersionUID\\>",
             0)).substitute(newTable, String.valueOf(RandomUtil.randomLong()), -1);

          String tableType = (String)table.get("type");

          newTable = (new Regex("\\<tableType\\>",
             0)).substitute(newTable, tableType, -1);

          // max is the longest field id of this table and sets the width the ids are padded to,
          // which keeps the generated declarations aligned.
          int max = Integer.parseInt((String)table.get("max"));
	      Hashtable fields = (Hashtable)table.get("fields");
	      Vector orderedFields = (Vector)table.get("orderedFields");
          StringBuffer fieldDeclarations = new StringBuffer();
          StringBuffer addKeyDeclarations = new StringBuffer();
          StringBuffer addFieldDeclarations = new StringBuffer();
	      Enumeration orderedFieldEnum = orderedFields.elements();

	      while (orderedFieldEnum.hasMoreElements())
	         {
	         String fieldName = (String)orderedFieldEnum.nextElement();
	         Hashtable field = (Hashtable)fields.get(fieldName);

	         String fieldId = (String)field.get("id");
	         // With max 10, id "ID" is padded with spaces via StringUtil.appendChars before it
	         // goes into both fragments.
	         fieldId = StringUtil.appendChars(fieldId, ' ', max);

	         String newFieldDeclaration =
	         (new Regex("<fieldId>")).substitute(fieldDeclaration, fieldId);

 	         newFieldDeclaration =
  	         (new Regex("<fieldName>")).substitute(newFieldDeclaration, fieldName);

  	         String newAddFieldDeclaration =
 	         (new Regex("<fieldId>")).substitute(addFieldDeclaration, fieldId);

	         String fieldType = (String)field.get("type");

  	         newAddFieldDeclaration =
 	         (new Regex("<fieldType>")).substitute(newAddFieldDeclaration, fieldType);

  	         // With -sizes the field size (for example "40", or "-1" when the DDL gave none) fills
  	         // fieldSize; without it, the comma and whitespace in front of the tag are removed
  	         // together with the tag.
  	         if (sizes)
 	            {
 	            String fieldSize = (String)field.get("size");
 	            if (fieldSize == null) fieldSize = "";

  	            newAddFieldDeclaration =
   	            (new Regex("<fieldSize>")).substitute(newAddFieldDeclaration, fieldSize);
   	            }
   	         else
   	            {
   	            // This pattern needs whitespace after the comma, so a template with ",<fieldSize>"
   	            // would keep the tag.
   	            newAddFieldDeclaration =
	            (new Regex(",\\s+<fieldSize>")).substitute(newAddFieldDeclaration, "");
   	            }

	         String fieldKey = (String)field.get("key");

	         if (fieldDeclarations.length() != 0)
	            {
	            fieldDeclarations.append(lineSeparator);
	            }

	         fieldDeclarations.append(newFieldDeclaration);

	         // Key fields go to their own buffer with "Key  ", padded to the five characters of
	         // "Field" so that lines stay aligned.
	         if (fieldKey != null && fieldKey.equals("true"))
	            {
	            newAddFieldDeclaration = (new Regex("<fieldKey>")).substitute(newAddFieldDeclaration, "Key  ");

	            if (addKeyDeclarations.length() != 0)
	               {
	               addKeyDeclarations.append(lineSeparator);
	               }

	            addKeyDeclarations.append(newAddFieldDeclaration);
	            }
	         else
	            {
	            newAddFieldDeclaration = (new Regex("<fieldKey>")).substitute(newAddFieldDeclaration, "Field");

	            if (addFieldDeclarations.length() != 0)
	               {
	               addFieldDeclarations.append(lineSeparator);
	               }

	            addFieldDeclarations.append(newAddFieldDeclaration);
	            }
	         }

	      // Key declarations come first, followed by an empty line when there are any, and then
	      // the other fields; a table without keys gets no empty line.
	      if (addKeyDeclarations.length() != 0)
	         {
	         addKeyDeclarations.append(lineSeparator+lineSeparator);
	         }

	      newTable = (new Regex("<fieldDeclaration>")).substitute(newTable, fieldDeclarations.toString());

	      // Both markers were emptied earlier, so each now takes its whole generated block.
	      newTable = (new Regex("<addFieldDeclaration>"))
	      .substitute(newTable, addKeyDeclarations.toString()+addFieldDeclarations.toString());

	      // The file is named after the table, e.g. "out/CustomerTable.java" for table "Customer"
	      // and -d out.
	      writeFile(destinationDir+fileSeparator+tableName+"Table.java", newTable);
	      }
	   }
	catch (Exception e)
	   {
	   System.err.println("ERROR: "+e);
	   e.printStackTrace(System.err);
	   System.exit(1);
	   }
	}

	  //------------------------------------------------------
	 // makeViewTableTemplates::makes the view table java file(s)
	// ARGS:
	//   /tableTemplate/   java view table template
	//   /tables/          all object tables
	//   /views/           all object views
	//   /destinationDir/  destination directory name
	//-----------------------------------------------------

public static void makeViewTableTemplates(
	String tableTemplate,
	Hashtable tables,
	Hashtable views,
	String destinationDir
	)
	{
	try
	   {
	   if (debug >= 1) System.out.println("  Inserting package name in template...");

	   // The package step matches makeTableTemplates, so both templates use the same
	   // packageDeclaration and packageName tags.
	   if (packageName == null)
	      {
	      tableTemplate = new Regex("\\<packageDeclaration.*;\\s*\\>").substitute(tableTemplate, "");
	      }
	   else
	      {
	      tableTemplate = (new Regex("\\<packageDeclaration\\s*(.*;\\s*)\\>")).substitute(tableTemplate, "$1");
	      tableTemplate = (new Regex("\\<packageName\\>", 0)).substitute(tableTemplate, packageName, -1);
	      }

	   if (debug >= 1) System.out.println("  Reading field declaration from template...");

	   // Four fragments are captured and emptied in turn (field, tableField, addTable and addField
	   // declarations); the view template must contain all four tags or the program stops.
	   Regex regex1 = new Regex("\\<fieldDeclaration(.*;)\\>");

	   if (!regex1.contains(tableTemplate))
	      {
	      throw new Exception("invalid syntax in template::field declaration");
	      }

	   String fieldDeclaration = regex1.getGroup(1);

	   if (debug >= 1) System.out.println("  Replacing field declaration in template...");

	   tableTemplate = (new Regex("(\\<fieldDeclaration).*;(\\>)")).substitute(tableTemplate, "$1$2");

       if (debug >= 1) System.out.println("  Reading tableField declaration from template...");

	   // Capturing happens before the per-view substitutions, so a className tag inside a fragment
	   // is still there later and can be filled per field or per table rather than with the view's
	   // main table.
	   Regex regex2 = new Regex("\\<tableFieldDeclaration(.*;)\\>");

	   if (!regex2.contains(tableTemplate))
	      {
	      throw new Exception("invalid syntax in template::table field declaration");
	      }

	   String tableFieldDeclaration = regex2.getGroup(1);

	   if (debug >= 1) System.out.println("  Replacing tableField declaration in template...");

	   tableTemplate = (new Regex("(\\<tableFieldDeclaration).*;(\\>)")).substitute(tableTemplate, "$1$2");

	   if (debug >= 1) System.out.println("  Reading addTable declaration from template...");

	   Regex regex3 = new Regex("\\<addTableDeclaration(.*;)\\>");

	   if (!regex3.contains(tableTemplate))
	      {
	      throw new Exception("invalid syntax in template::add table declaration");
	      }

	   String addTableDeclaration = regex3.getGroup(1);

	   if (debug >= 1) System.out.println("  Replacing table declaration from template...");

	   tableTemplate = (new Regex("(\\<addTableDeclaration).*;(\\>)")).substitute(tableTemplate, "$1$2");

	   if (debug >= 1) System.out.println("  Reading addField declaration from template...");

	   Regex regex4 = new Regex("\\<addFieldDeclaration(.*;)\\>");

	   if (!regex4.contains(tableTemplate))
	      {
	      throw new Exception("invalid syntax in template::add field declaration");
	      }

	   String addFieldDeclaration = regex4.getGroup(1);

	   if (debug >= 1) System.out.println("  Replacing addField declaration from template...");

	   tableTemplate = (new Regex("(\\<addFieldDeclaration).*;(\\>)")).substitute(tableTemplate, "$1$2");

	   if (debug >= 1) System.out.println("  Making templates for each view...");

       // Hashtable order again makes the file order unspecified; each view starts from the
       // prepared template.
       Enumeration keys = views.keys();

	   while (keys.hasMoreElements())
	      {
	      String newTable = tableTemplate;

	      String viewName = (String)keys.nextElement();

	      if (debug >= 2) System.out.println("    Replacing view name tag by: '"+viewName+"'...");

	      newTable = (new Regex("\\<viewName\\>", 0)).substitute(newTable, viewName, -1);

	      if (debug >= 2) System.out.println("    Getting view '"+viewName+"'...");

	      Hashtable view = (Hashtable)views.get(viewName);

	      if (debug >= 2) System.out.println("    Getting view table name...");

	      // tableName is the first table in the view's FROM list; its class name fills the
	      // remaining className tags, and its name is used for unqualified fields.
	      String tableName = (String)view.get("tableName");

	      if (debug >= 2) System.out.println("    Getting table '"+tableName+"'...");

	      Hashtable table = (Hashtable)tables.get(tableName);

	      if (debug >= 2) System.out.println("    Getting table class name...");

	      String tableClassName = (String)table.get("className");

	      if (debug >= 2) System.out.println("    Getting view class name...");

	      String viewClassName = (String)view.get("className");

	      if (debug >= 2) System.out.println("    Getting view full class name...");

	      String fullViewClassName = (String)view.get("fullClassName");

	      if (debug >= 2) System.out.println("    Replacing viewClassName tag '"+viewClassName+"'...");

	      newTable = (new Regex("<viewClassName>", 0)).substitute(newTable, viewClassName, -1);

	      if (debug >= 2) System.out.println("    Replacing fullViewClassName tag '"+fullViewClassName+"'...");

	      newTable = (new Regex("<fullViewClassName>", 0)).substitute(newTable, fullViewClassName, -1);

	      if (debug >= 2) System.out.println("    Replacing className tag '"+tableClassName+"'...");

	      // This replaces only the className tags left in the template body; the fragments
	      // captured above keep theirs.
	      newTable = (new Regex("<className>", 0)).substitute(newTable, tableClassName, -1);

	      String viewType = (String)view.get("type");

	      newTable = (new Regex("<viewType>", 0)).substitute(newTable, viewType, -1);

	      int max = Integer.parseInt((String)view.get("max"));
	      Hashtable fields = (Hashtable)view.get("fields");
	      Vector orderedFields = (Vector)view.get("orderedFields");
	      Vector viewTables = (Vector)view.get("tables");

	      StringBuffer fieldDeclarations = new StringBuffer();
	      StringBuffer tableFieldDeclarations = new StringBuffer();
	      StringBuffer addTableDeclarations = new StringBuffer();
	      StringBuffer addFieldDeclarations = new StringBuffer();

	      // Starts at 1 because the first table is already represented by className; each further
	      // table, e.g. "Order" from "Customer, Order", adds one declaration with "OrderTable".
	      for (int i = 1; i < viewTables.size(); i++)
	         {
	         String thisTableName = (String)viewTables.elementAt(i);

	         String newAddTableDeclaration =
	         (new Regex("<className>", 0))
	         .substitute(addTableDeclaration, thisTableName+"Table", -1);

	         if (addTableDeclarations.length() != 0)
	            {
	            addTableDeclarations.append(lineSeparator);
	            }

	         addTableDeclarations.append(newAddTableDeclaration);
	         }

	      Enumeration orderedFieldEnum = orderedFields.elements();

	      while (orderedFieldEnum.hasMoreElements())
	         {
	         String fieldName = (String)orderedFieldEnum.nextElement();
	         Hashtable field = (Hashtable)fields.get(fieldName);

	         String fieldId = (String)field.get("id");
	         String fieldTableName = (String)field.get("tableName");
	         String tableFieldName = (String)field.get("tableFieldName");

	         // An unqualified select column is taken from the view's main table under the view
	         // field's own name.
	         if (fieldTableName == null)
	            {
	            fieldTableName = tableName;
	            tableFieldName = fieldName;
	            }

	         // The source field id comes from the same getFieldId rule, so "name" in the table
	         // maps to "NAME".
	         String tableFieldId = getFieldId(tableFieldName);

	         fieldId = StringUtil.appendChars(fieldId, ' ', max);

	         String newFieldDeclaration =
	         (new Regex("<fieldId>")).substitute(fieldDeclaration, fieldId);

	         newFieldDeclaration =
	         (new Regex("<fieldName>")).substitute(newFieldDeclaration, fieldName);

	         String newTableFieldDeclaration =
	         (new Regex("<fieldId>")).substitute(tableFieldDeclaration, fieldId);

	         newTableFieldDeclaration =
	         (new Regex("<tableName>")).substitute(newTableFieldDeclaration, fieldTableName+"Table");

	         newTableFieldDeclaration =
	         (new Regex("<tableFieldId>")).substitute(newTableFieldDeclaration, tableFieldId);

	         String newAddFieldDeclaration =
	         (new Regex("<fieldId>", 0)).substitute(addFieldDeclaration, fieldId, -1);

	         // The addField line names the class of the field's own source table, so fields of a
	         // join refer to different table classes.
	         newAddFieldDeclaration =
	         (new Regex("<className>", 0))
	         .substitute(newAddFieldDeclaration, fieldTableName+"Table", -1);

   	         // View fields never receive a size entry, so with -sizes the fieldSize tag becomes an
   	         // empty string.
   	         if (sizes)
 	            {
 	            String fieldSize = (String)field.get("size");
 	            if (fieldSize == null) fieldSize = "";

  	            newAddFieldDeclaration =
   	            (new Regex("<fieldSize>")).substitute(newAddFieldDeclaration, fieldSize);
   	            }
   	         else
   	            {
   	            newAddFieldDeclaration =
	            (new Regex(",\\s+<fieldSize>")).substitute(newAddFieldDeclaration, "");
   	            }

	         if (fieldDeclarations.length() != 0)
	            {
	            fieldDeclarations.append(lineSeparator);
	            }

	         fieldDeclarations.append(newFieldDeclaration);

	         if (tableFieldDeclarations.length() != 0)
	            {
	            tableFieldDeclarations.append(lineSeparator);
	            }

	         tableFieldDeclarations.append(newTableFieldDeclaration);

	         if (addFieldDeclarations.length() != 0)
	            {
	            addFieldDeclarations.append(lineSeparator);
	            }

	         addFieldDeclarations.append(newAddFieldDeclaration);
	         }

 	         // The field block gets an extra line break after it, unlike the other three view
 	         // blocks.
 	         newTable = (new Regex("<fieldDeclaration>")).substitute(newTable, fieldDeclarations.toString()+lineSeparator);

 	         newTable = (new Regex("<tableFieldDeclaration>")).substitute(newTable, tableFieldDeclarations.toString());

	         newTable = (new Regex("<addTableDeclaration>")).substitute(newTable, addTableDeclarations.toString());

	         newTable = (new Regex("<addFieldDeclaration>")).substitute(newTable, addFieldDeclarations.toString());

	         // Written as "<viewName>ViewTable.java" in the destination directory, or printed when
	         // -c is given.
	         writeFile(destinationDir+fileSeparator+viewName+"ViewTable.java", newTable);
	         }
	   }
	catch(Exception e)
	   {
	   System.err.println("ERROR: "+e.getMessage());
	   e.printStackTrace(System.err);
	   System.exit(1);
	   }
	}

	  //------------------------------------------------
	 // getJdbcType::converts a server type to a JDBC type
	// ARGS:
	//   /types/   type conversion hash
	//   /server/  server name, matched against the type keys
	//   /type/    server type to convert
	// RETN:
	//   converted type
	//------------------------------------------------

public static String getJdbcType(Hashtable types, String server, String type)
	{
	try
	   {
       // The lookup walks every key of the types file; only keys whose text contains the server
       // name are considered.
       if (type == null)
          {
          throw new Exception("unknown type::"+type);
          }

       Enumeration keys = types.keys();

	   while (keys.hasMoreElements())
	      {
	      String key = (String)keys.nextElement();

	      // The server name is used as a regular expression matched against the key, so with
	      // server "oracle" a key such as "oracle.varchar.*" qualifies.
	      if (!(new Regex(server, 1)).contains(key))
	        {
			continue;
			}

		  if (debug >= 5) System.out.println("        searching key: "+key+"  "+server+"  "+type);

          // The text after the key's last dot is a regular expression for the server type, e.g.
          // "varchar.*" from "oracle.varchar.*"; for this reason a pattern may not contain a dot
          // itself.
          String expression = key.substring(key.lastIndexOf(".")+1);
          // Properties key order is unspecified, so when several expressions match one type,
          // whichever key comes up first decides the result.
          if (!(new Regex(expression, 1)).matches(type)) continue;

          // A value containing "Types" is a final JDBC type such as "Types.VARCHAR" and is
          // returned as it is.
          String value = (String)types.get(key);

          if (debug >= 4) System.out.print("        "+server+": "+type+" =~ "+expression+" -> "+value);

		  if (value == null)
		     {
		     throw new Exception("unknown type::"+type);
		     }

          type = value;

          if ((new Regex("Types")).contains(type))
             {
             return type;
             }

          // Any other value is treated as the name of another key, and that key's value is
          // returned: one level of indirection with no further checks.
          value = (String)types.get(type);

		  if (type == null)
		     {
		     throw new Exception("unknown type::"+type);
		     }

	      if (debug >= 4) System.out.println(" -> "+value);

		  // The first matching key always ends the search, whether the result came directly or
		  // through the second lookup.
		  type = value;
		  return type;
	      }
	   }
	catch (Exception e)
	   {
	   System.err.println("ERROR: "+e.getMessage());
	   e.printStackTrace(System.err);
	   System.exit(1);
	   }

	// Reached when no key matches, so the server type from the DDL passes through unchanged.
	return type;
    }

	  //----------------------------------------------------
	 // getFieldId::creates id from field name
	// ARGS:
	//  /fieldName/
	// RETN:
	//  id
	// NOTE: change this method to provide different id
	//        resolution scheme
	//----------------------------------------------------

public static String getFieldId(String fieldName)
	{
	// Ids are the upper-cased field names, e.g. "statusDate" gives "STATUSDATE";
	// createTableFields, createViewFields and makeViewTableTemplates all depend on this one rule.
	return fieldName.toUpperCase();
	}

	  //------------------------------------------------------
	 // writeFile::writes string to file
	// ARGS:
	//  /filename/  filename to write
	//  /content/   content to write
	//------------------------------------------------------

public static void writeFile(String filename, String content)
	{
	if (debug >= 1) System.out.println("WRITING FILE: "+filename);

	// At level 9 the content is echoed before writing; in console mode it is printed below
	// instead, so it does not appear twice.
	if (debug >= 9 && !console) System.out.println(content);

	// With -c nothing is written to disk and no directory is created.
	if (console)
	   {
	   System.out.println(content);
	   return;
	   }

	File file = new File(filename);

	// An existing read-only file is left in place with a warning, and generation goes on with the
	// next table or view.
	if (file.exists() && !file.canWrite())
	   {
	   System.err.println("WARNING: "+filename+" (Access is denied)!");
	   return;
	   }

	// Missing parent directories are created first, so -d may name a path that does not exist yet.
	File dir = new File(FileUtil.getDirectory(file.getPath()));

	if (!dir.exists()) dir.mkdirs();

	try
	   {
       // The buffered writer is closed before its FileWriter; write errors are only printed and do
       // not stop the program.
       FileWriter fwriter = new FileWriter(filename);

       try
       {
           BufferedWriter out = new BufferedWriter(fwriter);

           try
           {
        	   out.write(content, 0, content.length());
           } finally {
           	out.close();
           }
       } finally {
       	fwriter.close();
       }
       System.out.println("GENERATED: "+filename);
	  }
	catch(Exception e)
	   {
	   System.err.println(e.getMessage());
	   }
	}

	  //--------------------------------------------------------------
	 // readFile::creates string from file contents
	// ARGS:
	//  /filename/
	//  /preserveLineBreaks/  keeps line breaks, otherwise joins lines with spaces
	// RETN:
	//  file contents
	//--------------------------------------------------------------

public static String readFile(String filename, boolean preserveLineBreaks)
   {
   StringBuffer content = new StringBuffer();
   BufferedReader in = null;

   try
      {
	  in = new BufferedReader(new FileReader(filename));
	  String buffer = null;

	  // readLine drops the line terminators, and this method puts back either the platform
	  // separator or a single space.
	  while (null != (buffer = in.readLine()))
         {
         content.append(buffer);

         // Templates keep their lines; the DDL is joined with spaces so that each statement can be
         // matched as one line.
         if (preserveLineBreaks)
            {
            content.append(lineSeparator);
            }
         else
            {
            content.append(" ");
            }
         }

      // On a read error the program exits, so callers always receive the whole file.
      in.close();
      }
   catch (IOException e)
      {
	  System.err.println("ERROR: "+e.getMessage());
	  e.printStackTrace(System.err);
	  System.exit(1);
      }

   return content.toString();
   }

	  //-------------------------------------------------
	 // readDDL::creates string from DDL file
	// ARGS:
	//  /filename/  DDL filename
	// RETN:
	//  DDL contents on a single line
	//-------------------------------------------------

public static String readDDL(String filename)
	{
	// Joins the lines with single spaces, so a line holding only "go" turns into the " go " that
	// parseDDL splits on.
	return readFile(filename, false);
	}

	  //-------------------------------------------------
	 // readTypes::loads the Types file
	// ARGS:
	//  /filename/  Types filename
	// RETN:
	//  type conversion properties
	//-------------------------------------------------

public static Properties readTypes(String filename)
	{
	Properties types = new Properties();
	InputStream in = null;

	try
	   {
	   in = new FileInputStream(filename);
	   // The file is in the java.util.Properties format; each key pairs a server name with a type
	   // pattern, as getJdbcType expects.
	   types.load(in);
	   in.close();
	   }
	catch (Exception e)
	   {
	   System.out.println("readTypes::"+e);
	   e.printStackTrace(System.err);
	   System.exit(1);
	   }

	return types;
	}

	  //------------------------------------------------------
	 // readTableTemplate::creates string from template file
	// ARGS:
	//  /filename/  template filename
	//------------------------------------------------------

public static String readTableTemplate(String filename)
	{
	// Line breaks are kept so that the generated Java keeps the layout of the template.
	return readFile(filename, true);
	}
}
