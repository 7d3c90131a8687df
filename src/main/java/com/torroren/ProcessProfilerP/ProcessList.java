/*
 * Holds ProcessInfo entries as a display-ordered list plus a name-keyed map filled by
 * ProcessResourceUpdater; clear, sort and copyProcesses lock the instance, and copies let callers
 * iterate unlocked.
 */
package com.torroren.ProcessProfilerP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

final class ProcessList {
	
	  ArrayList processes;
	    HashMap processMap;
	    
	    
	    ProcessList() {
	        this.processMap = new HashMap();
	        this.processes = new ArrayList();
	    }

	    synchronized void clear() {
	        this.processMap.clear();
	        this.processes.clear();
	    }

	       /**
	        * Only column 3, CPU use since the last sample, sorts; any other column leaves the
	        * order unchanged.
	        */
	       synchronized void sort(int column, int direction) {
	        switch (column) {
	            case 3:
	                Collections.sort(this.processes, new ProcessComparator(this, direction));
	                return;
	            default:
	                return;
	        }
	    }
	    
	       synchronized ArrayList copyProcesses() {
	        ArrayList processesCopy = new ArrayList();
	        processesCopy.addAll(this.processes);
	        return processesCopy;
	    }

}
