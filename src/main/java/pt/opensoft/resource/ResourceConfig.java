/*
 * Writes the properties files that the dispensers read and parses their lines back. generate
 * writes ResourceManager.properties with one line per name in resource.manager.use and, for each
 * name, a file listing its instances; fromNameValueString turns a value such as "type=x&version=0"
 * into a Record.
 */
package pt.opensoft.resource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import pt.opensoft.field.Record;
import pt.opensoft.text.StringAppender;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.NumberUtil;
import pt.opensoft.util.Parameters;

public class ResourceConfig {

	private static String dataSeparator  = "&";
	private static String fieldSeparator = "=";

	private ResourceConfig() {
	}


	public static void generate(String configRoot, Parameters params) throws IOException {
		resourceManagerConfig(configRoot, params);
	}

	public static void generate(Parameters params) throws IOException {
		resourceManagerConfig(".", params);
	}

	protected static void resourceManagerConfig(String configRoot, Parameters params) throws IOException {
		Vector useResources = params.getVector("resource.manager.use");
		// An absent or empty list writes no files at all.
		if (useResources == null || useResources.isEmpty()) return;
		FileWriter f = new FileWriter(new File(configRoot, "ResourceManager.properties"));
		try {
			PrintWriter out = new PrintWriter(f, true);
			try {
				out.println("# This file was generated on "+new DateTime());
				out.println();
				for (int i = 0; i<useResources.size(); i++) {
					String resource = (String)useResources.get(i);
					// Per-resource dispenser and maxWaiters settings override the shared
					// resource.dispenser and resource.maxWaiters; maxWaiters is left out of the
					// line when neither is set.
					String dispenser = params.getString("resource."+resource+".dispenser");
					if (dispenser == null) dispenser = params.getString("resource.dispenser");
					String maxWaiters = params.getString("resource."+resource+".maxWaiters");
					if (maxWaiters == null) maxWaiters = params.getString("resource.maxWaiters");
					out.print(resource+"=type="+dispenser);
					if (maxWaiters != null) out.print("&maxWaiters="+maxWaiters);
					out.println();

					ResourceConfig.resourceConfig(configRoot, resource, params);

				}
			} finally {
				out.close();
			}
		} finally {
			f.close();
		}
	}

	protected static void resourceConfig(String configRoot, String resource, Parameters params) throws IOException {

		FileWriter f = new FileWriter(new File(configRoot, resource+".properties"));
		try {
			PrintWriter out = new PrintWriter(f, true);
			try {
				out.println("# This file was generated on "+new DateTime());
				out.println();
				String type = params.getString("resource."+resource+".type");
				int version = params.getIntValue("resource."+resource+".version", -1);
				// A per-resource value of -1, or no value, falls back to the shared setting, which
				// defaults to 0; priority follows the same rule.
				if (version == -1) version = params.getIntValue("resource.version", 0);
				int priority = params.getIntValue("resource."+resource+".priority", -1);
				if (priority == -1) priority = params.getIntValue("resource.priority", 0);

				StringAppender props = new StringAppender();
				props.append("type=").append(type).append("&");
				props.append("version=").append(version).append("&");
				props.append("priority=").append(priority).append("&");
				Vector _props = params.getVector("resource."+resource+".properties");
				for (int i = 0; _props != null && i<_props.size(); i++) {
					String _prop = (String)_props.get(i);
					String val = params.getString("resource."+resource+"."+_prop);
					if (val != null) {
						// The first copied property follows the "&" left after priority; skipped
						// null values can leave doubled or trailing separators, which
						// fromNameValueString ignores because StringTokenizer drops empty tokens.
						if (i > 0) props.append("&");
						props.append(_prop).append("=").append(val);
					}
				}
				int size = params.getIntValue("resource."+resource+".size", 1);
				String id = params.getString("resource."+resource+".id");
				// Writes size identical lines, one per instance, keyed by the id followed by the
				// index as formatted by NumberUtil with a width derived from size.
				for (int i = 0; i<size; i++) {
					out.print(id);
					out.print(NumberUtil.toString(i, NumberUtil.size(size)));
					out.print("=");
					out.println(props);
				}
			} finally {
				out.close();
			}
		} finally {
			f.close();
		}

	}

	public static Record fromNameValueString(String name, String data) {
		Record r = new Record(name);
		StringTokenizer st = new StringTokenizer(data, dataSeparator);
		int index = 0;
		String key = "";
		String value = "";
		while (st.hasMoreTokens()) {
			String aux = st.nextToken();
			// Splits at the first "=", so a value may itself contain "=", such as a JDBC url with
			// a query; a "&" always ends the value.
			index = aux.indexOf(fieldSeparator);
			if (index != -1) {
				key = aux.substring(0, index);
				value = aux.substring(index+1);
				// Pairs without "=" or with an empty key or value are dropped.
				if (!key.equals("") && !value.equals(""))
					r.setValue(key, value);
			}

		}
		return r;
	}

}
