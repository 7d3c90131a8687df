/*
 * Splits one whitespace-separated process stat line and keeps its fields by fixed position; only
 * the state is exposed through a getter.
 */
package com.torroren.ProcessProfilerP;

// Process stat parser
public final class ProcessStatParser {

    private String name;

    private String parentPid;

    private String processGroup;

    private String session;

    private String state;

    private String minorFaults;

    public ProcessStatParser(String line) {
        if (line == null) {
            return;
        }

        // For a line such as 42 app S 1 42 42 …, parts[1] is app and the state is S; a null line
        // returns early and leaves every field null.
        String[] parts = line.split("\\s+");

        if (parts != null && parts.length > 1) {
            name = parts[1];
            parentPid = parts[3];
            processGroup = parts[4];
            session = parts[5];
            minorFaults = parts[9];
            state = parts[2];
        }
    }

    public final String getState() {
        return state;
    }

}
