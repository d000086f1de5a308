/*
 * Command-line tool that walks a folder of compiled .class files, turns each path into a class
 * name and loads the class without initializing it. While scanning it fills three sorted maps:
 * Aware-named types and implemented interfaces to the Actionable classes that implement them,
 * Transaction subtypes to their direct superclass, and Actionable classes to their interfaces. The
 * third argument then picks which semicolon-separated CSV files are written into the destination
 * folder. main must set the static dest_folder before any save method runs, because each one
 * writes there.
 */
package pt.opensoft.webmvc.resourcemonitor.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

import pt.opensoft.trx.Transaction;
import pt.opensoft.webmvc.action.Actionable;

@SuppressWarnings("unchecked")
public class ResourceAnalyzer {

    /**
     * Values for the third command-line argument; ALL_OPTION writes all three CSV files, and each
     * other value writes one.
     */
    public static int ALL_OPTION = 0;
    public static int ACTIONAWARE_OPTION = 1;
    public static int TRANSACTIONSPAIRS_OPTION = 2;
    public static int TRANSACTIONSMAPPING_OPTION = 3;

    private static String src_path;
    private static File dest_folder;

    /**
     * Written in the Action column for an Aware key that no scanned actionable class implements.
     */
    public static String NO_ACTION = "NO_ACTION";

    /**
     * Needs exactly three arguments; a non-numeric option makes Integer.valueOf throw
     * NumberFormatException, and an option outside 0 to 3 scans everything but writes no file.
     */
    public static void main(String args[]) throws ClassNotFoundException, IOException {
        if (args.length != 3) {
            System.out.println("Use: java ResourceAnalyzer 'project_src_path' 'destination_folder' [Option]");
            System.out.println("Option:");
            System.out.println("0 - All csv files");
            System.out.println("1 - ActionAwarePairs.csv only");
            System.out.println("2 - TransactionsPairs.csv only");
            System.out.println("3 - Transaction-mapping.csv only");
            System.exit(0);
        }
        src_path = args[0];
        dest_folder = new File(args[1]);
        int option = Integer.valueOf(args[2]);

        if (!dest_folder.exists()) {
            dest_folder.mkdirs();
        }

        System.out.println("A analisar directorias...");

        ArrayList<String> classes_files = getAllFiles(src_path);

        System.out.println("Encontrados " + classes_files.size() + " ficheiros .class");

        // TreeMap keeps keys sorted, so every CSV lists its rows in class-name order.
        TreeMap<String, ArrayList<Class<?>>> awareMapping = new TreeMap<String, ArrayList<Class<?>>>();
        TreeMap<String, Class<?>[]> classMapping = new TreeMap<String, Class<?>[]>();
        TreeMap<String, Class<?>> transMapping = new TreeMap<String, Class<?>>();
        Class<?> clazz;

        System.out.println("A analisar ficheiros...");

        for (int i = 0; i < classes_files.size(); i++) {

            // Passing false skips static initializers; each name must resolve on the system class
            // path, or ClassNotFoundException ends the run.
            clazz = Class.forName(classes_files.get(i), false, ClassLoader.getSystemClassLoader());

            // Seeds Aware-named types with an empty list so one that no actionable class
            // implements still shows up in ActionAwarePairs.csv with NO_ACTION.
            if (clazz.getName().endsWith("Aware")) {
                if (!awareMapping.containsKey(clazz.getName())) {
                    ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
                    awareMapping.put(clazz.getName(), classes);
                }
            }

            // The recorded direct superclass is what createMapTransactions later follows to build
            // each chain.
            if (Transaction.class.isAssignableFrom(clazz)) {
                String transactionName = clazz.getName();
                if (!transMapping.containsKey(transactionName)) {
                    transMapping.put(transactionName, clazz.getSuperclass());
                }
            }

            if (isActionable(clazz)) {
                if (!classMapping.containsKey(clazz.getName())) {
                    Class<?>[] interfaces = getAllInterfaces(clazz);
                    classMapping.put(clazz.getName(), interfaces);
                    // Every interface found, Aware-named or not, gets the class appended under its
                    // name, so awareMapping also collects non-Aware interfaces.
                    for (int j = 0; j < interfaces.length; j++) {
                        if (awareMapping.containsKey(interfaces[j].getName())) {
                            awareMapping.get(interfaces[j].getName()).add(clazz);
                        } else {
                            ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
                            classes.add(clazz);
                            awareMapping.put(interfaces[j].getName(), classes);
                        }
                    }
                }

            }

        }

        if (option == ALL_OPTION || option == ACTIONAWARE_OPTION) {
            System.out.println("A escrever ficheiro ActionAwarePairs.csv");
            savePairActionAware(awareMapping);
        }

        if (option == ALL_OPTION || option == TRANSACTIONSPAIRS_OPTION) {
            System.out.println("A escrever ficheiro TransactionsPairs.csv");
            savePairTransactions(transMapping);
        }

        if (option == ALL_OPTION || option == TRANSACTIONSMAPPING_OPTION) {
            System.out.println("A escrever ficheiro Transaction-mapping.csv");
            saveTransMap(transMapping);
        }

        System.out.println("Fim do processamento.");
    }

    // Collects the interfaces of the class and its superclasses, up to the level that declares Actionable
    private static Class<?>[] getAllInterfaces(Class<?> clazz) {
        // Main calls this only for classes that pass isActionable. Each pass adds the interfaces
        // declared directly on current, so if C extends B and only B declares an Actionable
        // interface, C's interfaces come first, then B's, and those above B are left out.
        ArrayList<Class<?>> interfaces = new ArrayList<Class<?>>();
        Class<?> current = clazz;
        boolean actionableInterfaceFound = false;

        while (!actionableInterfaceFound) {
            Class<?>[] primaryInterfaces = current.getInterfaces();
            for (int i = 0; i < primaryInterfaces.length; i++) {
                interfaces.add(primaryInterfaces[i]);
                if (Actionable.class.isAssignableFrom(primaryInterfaces[i])) {
                    actionableInterfaceFound = true;
                }
            }
            // current moves up only when this level held no Actionable interface, so the loop ends
            // on the level that declares one.
            if (!actionableInterfaceFound) {
                current = current.getSuperclass();
            }
        }

        return interfaces.toArray(new Class<?>[interfaces.size()]);
    }

    /**
     * Writes a header, then one Transaction;SuperClass row per recorded transaction in sorted name
     * order.
     */
    private static void savePairTransactions(TreeMap<String, Class<?>> transMapping) throws IOException {
        String trans;
        String superClassName;
        FileWriter fw = new FileWriter(new File(dest_folder, "TransactionsPairs.csv"));
        Iterator<String> itTrans = transMapping.keySet().iterator();
        fw.write("Transaction;SuperClass\n");
        while (itTrans.hasNext()) {
            trans = itTrans.next();
            superClassName = transMapping.get(trans).getName();
            fw.write(trans + ";" + superClassName + "\n");
        }

        fw.close();
    }

    /**
     * Writes one row per class and key pair: key XAware with classes A and B gives the rows
     * A;XAware and B;XAware, while a key with an empty list gets the single row NO_ACTION;XAware.
     */
    private static void savePairActionAware(TreeMap<String, ArrayList<Class<?>>> awareMapping) throws IOException {
        String aware;
        String line;
        FileWriter fw = new FileWriter(new File(dest_folder, "ActionAwarePairs.csv"));
        Iterator<String> itAware = awareMapping.keySet().iterator();
        fw.write("Action;Aware\n");
        while (itAware.hasNext()) {
            aware = itAware.next();
            Iterator<Class<?>> classes = awareMapping.get(aware).iterator();
            if (awareMapping.get(aware).size() == 0) {
                fw.write(NO_ACTION + ";" + aware + "\n");
            } else {
                while (classes.hasNext()) {
                    line = classes.next().getName();
                    fw.write(line + ";" + aware + "\n");
                }

            }
        }
        fw.close();
    }

    /**
     * Writes two tables into one file: first each transaction followed by its superclass chain,
     * then, after a blank line, each chain's end class followed by the transactions that end
     * there. The first header repeats SuperClasses; once per entry of the longest chain, so it is
     * as wide as the widest row.
     */
    private static void saveTransMap(TreeMap<String, Class<?>> transMapping) throws IOException {
        TreeMap<String, TreeSet<String>> entryTrans = new TreeMap<String, TreeSet<String>>();
        Iterator<String> itTransEntry;
        FileWriter fw = new FileWriter(new File(dest_folder, "Transaction-mapping.csv"));
        TreeMap<String, ArrayList<String>> map = createMapTransactions(transMapping);
        int maxArraySize = maxArraySize(map);

        fw.write("Transaction;");
        for (int i = 0; i < maxArraySize; i++) {
            fw.write("SuperClasses;");
        }
        fw.write("\n");

        Iterator<String> itTrans = map.keySet().iterator();
        while (itTrans.hasNext()) {
            String transName = itTrans.next();
            String line = transName + ";";

            for (int i = 0; i < map.get(transName).size(); i++) {
                String superClassName = map.get(transName).get(i);
                line = line + superClassName + ";";
            }

            // Group transactions by the first superclass that lies outside the scanned transactions
            String endClassName = map.get(transName).get(map.get(transName).size() - 1);
            // Each transaction is visited once, so it lands in exactly one set, the one keyed by
            // its chain's end class; the TreeSet keeps each group sorted.
            if (entryTrans.containsKey(endClassName)) {
                TreeSet<String> set = entryTrans.get(endClassName);
                if (!set.contains(transName)) {
                    set.add(transName);
                }
            } else {
                TreeSet<String> set = new TreeSet<String>();
                if (!set.contains(transName)) {
                    set.add(transName);
                }
                entryTrans.put(endClassName, set);
            }

            fw.write(line + "\n");
        }

        // Sizes the second header by the largest group, giving one Transaction; column per member
        // of the biggest set.
        maxArraySize = maxTreeSetSize(entryTrans);
        fw.write("\nSuperClassOutSideScope;");
        for (int i = 0; i < maxArraySize; i++) {
            fw.write("Transaction;");
        }
        fw.write("\n");

        itTransEntry = entryTrans.keySet().iterator();
        while (itTransEntry.hasNext()) {
            String transName = itTransEntry.next();
            String line = transName + ";";

            Iterator<String> itSet = entryTrans.get(transName).iterator();
            while (itSet.hasNext()) {
                String subClassName = itSet.next();
                line = line + subClassName + ";";
            }

            fw.write(line + "\n");
        }
        fw.close();
    }

    /**
     * Returns the size of the largest set, or 0 when the map is empty.
     */
    private static int maxTreeSetSize(TreeMap<String, TreeSet<String>> entryTrans) {
        int maxSize = 0;
        Iterator<String> itTransEntry;
        itTransEntry = entryTrans.keySet().iterator();
        while (itTransEntry.hasNext()) {
            String transName = itTransEntry.next();
            String line = transName + ";";
            if (entryTrans.get(transName).size() >= maxSize) {
                maxSize = entryTrans.get(transName).size();
            }
        }
        return maxSize;
    }

    // For each transaction, lists its superclass chain up to the first class not among the scanned transactions
    private static TreeMap<String, ArrayList<String>> createMapTransactions(TreeMap<String, Class<?>> transMapping) {
        // Follows transMapping from each transaction while the current superclass is itself a key,
        // adding each such superclass, then appends the first superclass that is not a key, so
        // every list has at least one entry and ends outside the scanned transactions. With C to
        // B, B to A and A to Object recorded, C maps to [B, A, Object] and A maps to [Object].
        boolean hasSuperClass;
        TreeMap<String, ArrayList<String>> map = new TreeMap<String, ArrayList<String>>();
        Iterator<String> itTrans = transMapping.keySet().iterator();
        while (itTrans.hasNext()) {
            String firstTrans = itTrans.next();
            String transName = firstTrans;
            ArrayList<String> superClasses = new ArrayList<String>();
            hasSuperClass = transMapping.containsKey(transMapping.get(transName).getName());

            while (hasSuperClass) {
                String superClassName = transMapping.get(transName).getName();
                superClasses.add(superClassName);
                hasSuperClass = transMapping.containsKey(transMapping.get(superClassName).getName());
                transName = superClassName;
            }

            String endClassName = transMapping.get(transName).getName();
            superClasses.add(endClassName);

            map.put(firstTrans, superClasses);
        }
        return map;
    }

    /**
     * Longest chain across all transactions, or 0 for an empty map; saveTransMap uses it for the
     * first header's width.
     */
    private static int maxArraySize(TreeMap<String, ArrayList<String>> map) {
        int maxSize = 0;
        Iterator<String> itTrans = map.keySet().iterator();
        while (itTrans.hasNext()) {
            String transName = itTrans.next();
            ArrayList<String> superClasses = map.get(transName);
            if (superClasses.size() >= maxSize) {
                maxSize = superClasses.size();
            }
        }
        return maxSize;
    }

    /**
     * True for Actionable itself and for any class or interface assignable to it.
     */
    private static boolean isActionable(Class<?> clazz) {
        if (Actionable.class.isAssignableFrom(clazz)) {
            return true;
        }
        return false;
    }

    /**
     * Breadth-first walk: directories are queued at the end and taken from the front, so names
     * come out level by level rather than sorted. Only regular files ending in .class become
     * entries.
     */
    private static ArrayList<String> getAllFiles(String src_path) {
        ArrayList<String> files_on_src = new ArrayList<String>();

        File f = new File(src_path);
        ArrayList<File> filesNotScanned = new ArrayList<File>();
        filesNotScanned.add(f);

        while (!filesNotScanned.isEmpty()) {
            File file = filesNotScanned.remove(0);
            if (file.isDirectory()) {
                File[] files_on_dir = file.listFiles();
                for (int i = 0; i < files_on_dir.length; i++) {
                    if (files_on_dir[i].isDirectory()) {
                        filesNotScanned.add(files_on_dir[i]);
                    } else if (files_on_dir[i].isFile()) {
                        if (files_on_dir[i].getName().endsWith(".class")) {
                            // Turn the path relative to the source root into a class name
                            String packageFile = files_on_dir[i].getAbsolutePath();
                            // With root /p/bin and file /p/bin/a/b/C.class, removing the root
                            // leaves /a/b/C.class, separators become dots giving .a.b.C.class, and
                            // dropping .class gives .a.b.C. A nested class file such as
                            // Outer$Inner.class keeps its $ and yields the binary name that
                            // Class.forName accepts.
                            packageFile = packageFile.replace(f.getAbsolutePath(), "");
                            packageFile = packageFile.replace(File.separator, ".");
                            packageFile = packageFile.replace(".class", "");

                            // replaceFirst takes a regex in which . matches any character; here
                            // the first character is the leading dot, so only that dot is removed,
                            // giving a.b.C.
                            if (packageFile.startsWith(".")) {
                                packageFile = packageFile.replaceFirst(".", "");
                            }

                            files_on_src.add(packageFile);
                        }
                    }
                }
            }
        }


        return files_on_src;
    }
}
