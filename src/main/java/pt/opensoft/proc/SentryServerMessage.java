/*
 * Collects one monitoring report for a batch run, made of identifying fields, a status and keyed
 * info entries, and serializes it into an XML string. addInfo adds entries without overwriting
 * them, and createXmlMessage writes every field and entry through escapeXml.
 */
package pt.opensoft.proc;

import java.util.HashMap;

public class SentryServerMessage {

	private String applicationName;
	private String processName;
	private String execNumber;
	private String execDate;
	private String status;
	private HashMap execInfoMap;

	public SentryServerMessage() {
		execInfoMap = new HashMap();
	}

	public String getExecNumber() {
		return execNumber;
	}

	public void setExecNumber(String execNumber) {
		this.execNumber = execNumber;
	}

	public String getExecDate() {
		return execDate;
	}

	public void setExecDate(String execDate) {
		this.execDate = execDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public HashMap getExecInfoMap() {
		return execInfoMap;
	}

	public void setExecInfoMap(HashMap execInfoMap) {
		this.execInfoMap = execInfoMap;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	/**
	 * AppName, ProcessName and Status are always written; a null value becomes the text null
	 * through escapeXml. ExecNumber and ExecDate appear only when set. Entries follow HashMap
	 * value order, which is unspecified, and AggregateOnDigest is written as true or false without
	 * escaping.
	 */
	public String createXmlMessage() {
		String xml = new String();

		xml = "<SentryServerMessage>";
		xml += "<AppName>" + escapeXml(applicationName) + "</AppName>";
		xml += "<ProcessName>" + escapeXml(processName) + "</ProcessName>";
		if (execNumber != null)
			xml += "<ExecNumber>" + escapeXml(execNumber) + "</ExecNumber>";
		if (execDate != null)
			xml += "<ExecDate>" + escapeXml(execDate) + "</ExecDate>";
		xml += "<Status>" + escapeXml(getStatus()) + "</Status>";
		if (execInfoMap != null) {
			Object[] infos = execInfoMap.values().toArray();
			for (int i = 0; i < infos.length; i++) {
				ExecInfo execInfo = (ExecInfo) infos[i];
				xml += "<ExecInfo><Key>" + escapeXml(execInfo.getKey()) + "</Key><Description>" + escapeXml(execInfo.getDescription()) + "</Description><AggregateOnDigest>"
						+ execInfo.getAggregateOnDigest() + "</AggregateOnDigest>" + "<Detail>" + escapeXml(execInfo.getDetail()) + "</Detail>" + "</ExecInfo>";
			}
		}
		xml += "</SentryServerMessage>";

		return xml;
	}

	// Escapes markup characters so values (e.g. stack traces) cannot break the message structure
	private static String escapeXml(Object value) {
		String text = String.valueOf(value);
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped again; for example a<b&c becomes a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * The first value wins: a key already present returns false and keeps the old entry, so a
	 * second addInfo("ExecutionTime", ...) changes nothing.
	 */
	public boolean addInfo(String id, String description, boolean aggregateOnDigest, String value) {
		if (execInfoMap.containsKey(id))
			return false;
		ExecInfo info = new ExecInfo(id, description, aggregateOnDigest, value);
		execInfoMap.put(id, info);
		return true;
	}

	/**
	 * Holds one info entry, stored in execInfoMap under the same id as its key field.
	 */
	private class ExecInfo {
		String key;
		String description;
		boolean aggregateOnDigest;
		String detail;

		public ExecInfo() {
		}

		public ExecInfo(String key, String description, boolean aggregateOnDigest, String detail) {
			this.key = key;
			this.description = description;
			this.aggregateOnDigest = aggregateOnDigest;
			this.detail = detail;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public boolean getAggregateOnDigest() {
			return aggregateOnDigest;
		}

		public void setAggregateOnDigest(boolean aggregateOnDigest) {
			this.aggregateOnDigest = aggregateOnDigest;
		}

		public String getDetail() {
			return detail;
		}

		public void setDetail(String detail) {
			this.detail = detail;
		}
	}
}
