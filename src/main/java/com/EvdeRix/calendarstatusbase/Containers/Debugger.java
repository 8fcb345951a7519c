/*
 * Gathers messages in memory, one per line, only if debug mode was set at construction, then gives
 * all the text to Logger to write to a named file.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import com.EvdeRix.calendarstatusbase.Data.Logger;

public class Debugger {
    private StringBuilder mStringBuilder;
    private boolean mDebugMode;

    public Debugger(boolean debugMode){
        mStringBuilder = new StringBuilder();
        mDebugMode = debugMode;
    }

    public void append(String msg){
        // With debug mode off nothing is kept, so writeToFile then passes an empty string.
        if(mDebugMode){
            mStringBuilder.append(msg);
            mStringBuilder.append("\n");
        }
    }

    private String getString(){
        return mStringBuilder.toString();
    }

    public void writeToFile(String file){
        Logger.writeToFile(file, getString());
    }
}
