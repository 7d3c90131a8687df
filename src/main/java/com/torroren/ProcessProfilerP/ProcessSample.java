/*
 * Builds one per-process sample from a line of top output. It picks the CPU, memory, user, name
 * and pid fields through a ColumnIndex, shifting some indexes according to how many fields the
 * line splits into and whether a %CPU header was seen. Helper methods turn the CPU and memory text
 * into plain numbers. accumulate adds another sample's CPU and memory into this one when the users
 * match, storing the sums with % and K suffixes. Some branches log parse errors and swallow them,
 * leaving fields null; other errors reach the outer handler, which logs and rethrows them.
 */
package com.torroren.ProcessProfilerP;

import android.util.Log;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

/**
 * A collection of information about a phone process. This information includes CPU usage,
 * memory usage, and various stats.
 */
public final class ProcessSample  {
	/**
	 * Text: a bare number after parsing; after accumulate, a sum with a % suffix.
	 */
	private String cpuPercent;
	/**
	 * Kilobytes as text: bare or empty after parsing, with a K suffix after accumulate.
	 */
	private String memoryKb;
	private String user;
	private String processName;
	private String pid;
	public int cpu = 0;
	public int mem = 0;
	
	
	/**
	 * Parses one line of top output. The column layout depends on how many whitespace-separated
	 * fields the line has and on percentCpuHeader.
	 */
	public ProcessSample(String line, ColumnIndex index, boolean percentCpuHeader, String headerLine) {
		try {
			if (line != null){
				// Splits on runs of whitespace. A line with leading whitespace gives an empty
				// first field, which moves every later field one index to the right.
				String[] topResponse = line.split("\\s+");
				// Ten fields with no %CPU header: the field one column before userColumn is read
				// first, only to test its prefix.
				if(topResponse != null && topResponse.length == 10 && !percentCpuHeader) {
					this.cpuPercent = normalizeCpu(topResponse[index.cpuColumn]);
					this.memoryKb = normalizeMemory(topResponse[index.memColumn]);
					this.user = topResponse[index.userColumn-1];
					// If that earlier field starts with a known user prefix, the user is re-read
					// at userColumn and the name at nameColumn; otherwise the earlier field stays
					// the user and the name is read at nameColumn-1.
					if (this.user.startsWith("wifi") ||
							this.user.startsWith("radio") ||
							this.user.startsWith("app_") ||
							this.user.startsWith("system") ||
							this.user.startsWith("root") ||
							this.user.startsWith("shell") ||
							this.user.startsWith("media") 

							)
					{ 
						// The length is 10 here, so this holds when userColumn is at most 9. The
						// other path repeats the same reads inside a try that logs both indexes if
						// they fall outside the array.
						if(topResponse.length > index.userColumn) {
							this.user = topResponse[index.userColumn];
							this.processName = topResponse[index.nameColumn];
						} else {
							try {
								this.user = topResponse[index.userColumn];
								this.processName = topResponse[index.nameColumn];
								
							} catch(Exception e) {
								Log.d("processRow:" + topResponse.length, String.valueOf(index.userColumn));
								Log.d("processRow:" + topResponse.length, String.valueOf(index.nameColumn));
								e.printStackTrace();
							}
						}
					} else {
						this.processName = topResponse[index.nameColumn-1];
					}
					this.pid = topResponse[index.pidColumn];
				} else if(topResponse != null && topResponse.length == 11 && !percentCpuHeader) {
					this.cpuPercent = ProcessSample.normalizeCpu(topResponse[index.cpuColumn]);
					
					this.memoryKb = ProcessSample.normalizeMemory(topResponse[index.memColumn]);
					
					this.user = topResponse[index.userColumn];
					this.processName = topResponse[index.nameColumn];
					this.pid = topResponse[index.pidColumn];
				} else if(topResponse != null && topResponse.length > 11 && !percentCpuHeader) {
					try {
						this.cpuPercent = ProcessSample.normalizeCpu(topResponse[index.cpuColumn + 2]);
						this.memoryKb = ProcessSample.normalizeMemory(topResponse[index.memColumn + 1]);
						this.pid = topResponse[index.pidColumn];
						this.user = topResponse[index.userColumn + 1];
						this.processName = topResponse[index.nameColumn + 1];
					} catch (Exception e) {
						String all = "";
						try {
							if(topResponse.length > 0) {
								int i = 0;
								while(i < topResponse.length) {
									all += topResponse[i] + "(" + i + ") ";
									i++;
								}
							}
						} catch(Exception e1) {
							e1.printStackTrace();
						}
						DeviceUtils.appendLog("ER:PIC6:" + all);	
					}
					
				}else if(topResponse != null && percentCpuHeader) {
					
					// With the %CPU header, columns are used as given whatever the field count. A
					// user field with } after its first character means the user is in the next
					// field, with a fallback to the brace-stripped field when no next field
					// exists.
					try {
						this.cpuPercent = ProcessSample.normalizeCpu(topResponse[index.cpuColumn]);
						this.memoryKb = ProcessSample.normalizeMemory(topResponse[index.memColumn]);
						if(topResponse[index.userColumn].indexOf("}") > 0) {
							try {
								this.user = topResponse[index.userColumn+1];
							} catch(Exception e) {
								this.user = stripBraces(topResponse[index.userColumn]);
							}
						} else {
							this.user = stripBraces(topResponse[index.userColumn]);
						}
						this.processName = topResponse[index.nameColumn];
						this.pid = topResponse[index.pidColumn];
					} catch (Exception e) {
						String errorMsg = "";
	        			errorMsg += "ER:PIC 4:\n";
	        			errorMsg += line + "\r\n";
	        			errorMsg += headerLine;
	        			errorMsg += "\n\n";
	        			errorMsg += e.getMessage();
	        			DeviceUtils.appendExceptionToLog(errorMsg, e);
					}
				} else {
					// Reached only without the header and with fewer than ten fields. Nothing is
					// parsed, all fields stay null, and the line is logged with its indexed
					// fields.
					String all = "";
					try {
						if(topResponse.length > 0) {
							int i = 0;
							while(i < topResponse.length) {
								all += topResponse[i] + "(" + i + ") ";
								i++;
							}
						}
				
					} catch(Exception e) {
						e.printStackTrace();
					}
					String errorMsg = "";
        			errorMsg += "ER:PIC 5:\n";
        			errorMsg += line + "\r\n";
        			errorMsg += headerLine + "\r\n";
        			errorMsg += all + "\r\n";
        			DeviceUtils.appendLog(errorMsg);

				} 
			}
	 	} catch (Exception e) {
	 		
	 		String errorMsg = "";
			errorMsg += "ER:PIC 3:\n";
			errorMsg += e.getMessage() + "\r\n";
			errorMsg += line + "\r\n";
			errorMsg += headerLine + "\r\n";
	 		DeviceUtils.appendExceptionToLog(errorMsg, e);
	 		// After logging the message, line and header, the exception is rethrown, so the
	 		// constructor fails instead of returning a partly filled sample.
	 		throw e;  
	 	}
	}

	/**
	 * Removes every postFix and parses the rest as an int. Null, unparsable text such as "12.5" or
	 * "", and negative values all give 0. For example, "45%" with "%" gives 45.
	 */
	private static int StringToInt(String numString, String postFix) {
		int i = 0;
		if(numString != null) {
			try {
				String numStr = numString.replace(postFix, "");
				i = Integer.parseInt(numStr);
				if(i < 0)
					i = 0;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return i;
	}
	
	/**
	 * Gives CPU usage without a percent sign: "37%" becomes "37", "12.8" is cut to "12", and other
	 * text is returned unchanged. Null or a malformed decimal is logged and gives "0".
	 */
	private static String normalizeCpu(String cpu_field) {
		String r = "0";
		try {
			if(cpu_field.endsWith("%")) {
				r = cpu_field.substring(0, cpu_field.length() - 1);
			} else if(cpu_field.indexOf(".") > 0) {
				float fPercent = Float.valueOf(cpu_field).floatValue();
				Integer iP = new Integer((int)fPercent);
				r =  iP.toString();
			} else 
				r = cpu_field;
		} catch (Exception e) {
			DeviceUtils.appendLog(e.getMessage() + "\n\n" + cpu_field);
			r = "0";
		}
			
		return r;
	}
	
	/**
	 * Returns m without braces when it has a {, without square brackets only under the condition
	 * below, and unchanged otherwise. For example, "{app}" becomes "app" and "a[1]" becomes "a1",
	 * while "[x]" is kept. Null input is logged and returned as null.
	 */
	private static String stripBraces(String m) {
		String r = m;
		try {
			// The condition is true exactly when "{" is missing; then brackets are stripped only
			// if "[" appears after position 0 or "]" is at position 0, otherwise m is returned as
			// it is.
			if(m.indexOf("{") <= 0 && m.indexOf("{") != 0 ) {
				if(m.indexOf("[") > 0 || m.indexOf("]") == 0 ) {
					String n = m.replace("[", "");
					r = n.replace("]", "");
				}
				
			} else {
				r = m.replace("{", "");
				r = r.replace("}", "");
			}
		} catch (Exception e) {
			DeviceUtils.appendLog(e.getMessage() + "\n\n" + m);
			r = m;
		}
			
		return r;
	}
	
	/**
	 * Gives kilobytes: "512K" becomes "512", megabytes "1.5m" and "2m3" become "1536" and "2048",
	 * and "3.9" becomes "3"; any other form, including a plain number, gives "".
	 */
	private static String normalizeMemory(String m) {
		String r = "";
		try {
			// The checks run in this order, so a trailing m takes the first megabyte branch and
			// only an inner m reaches the contains branch. Null input throws, is logged and gives
			// "0".
			if(m.endsWith("K")) {
				r = m.substring(0, m.length() - 1);
			} else if(m.endsWith("m")) {
				float fP = Float.valueOf(m.substring(0, m.length() - 1));
				Integer iP = new Integer((int)(fP * 1024));
				r = iP.toString();
			} else if(m.contains("m")) {
				try {
					float fP = Float.valueOf(m.substring(0, m.indexOf("m") + 0));
					Integer iP = new Integer((int)(fP * 1024));
					r = iP.toString();
				} catch (Exception e) {
					r = "0";
				}
			} else if(m.indexOf(".") > 0) {
				float fPercent = Float.valueOf(m).floatValue();
				Integer iP = new Integer((int)fPercent);
				r =  iP.toString();
			}
		} catch (Exception e) {
			DeviceUtils.appendLog(e.getMessage() + "\n\n" + m);
			r = "0";
		}
			
		return r;
	}

	public final String getPid() {
		return pid;
	}

	/**
	 * Adds only when both samples have the same non-null user; process names and pids are not
	 * compared. StringToInt drops any earlier % or K suffix, and an empty or unparsable value
	 * counts as 0, so CPU "5" plus "7" gives "12%".
	 */
	public final void accumulate(ProcessSample newSample) {
		if(user != null && user.equals(newSample.user)) {
			int newCpu = StringToInt(cpuPercent, "%") + StringToInt(newSample.cpuPercent, "%");
			int newMem = StringToInt(memoryKb, "K") + StringToInt(newSample.memoryKb, "K");
			cpuPercent = newCpu + "%";
			memoryKb = newMem + "K";
		}
	}

	public final String getCpuPercent() {
		return cpuPercent;
	}

	public final String getMemoryKb() {
		return memoryKb;
	}

	public final String getUser() {
		return user;
	}

	public final String getProcessName() {
		return processName;
	}	
}
