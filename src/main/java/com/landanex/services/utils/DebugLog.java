/*
 * Writes debug, error and info messages to the Android log under one tag, each prefixed with the
 * calling code's file name, line number and method name, read from a fresh stack trace; one
 * constant flag turns all three off.
 */
package com.landanex.services.utils;

import android.util.Log;

public class DebugLog {
    
    private static final boolean   LOCAL_DBG_ON = true;
    private static final String    TAG          = "SkgServiceLog";
    
    public static void debug(String msg) {        
        if (LOCAL_DBG_ON) {
            StackTraceElement stack[] = new Throwable().getStackTrace();
            // Index 0 is this method itself, so index 1 is the frame that called it; calling
            // through a helper would log the helper's position instead.
            StackTraceElement element = stack[1];
            Log.d(TAG, element.getFileName()
                         + "(" + element.getLineNumber() +")"
                         + "::" + element.getMethodName() 
                         + " - " + msg);
        }
    }
    
    public static void error(String msg) {        
        if (LOCAL_DBG_ON) {
            StackTraceElement stack[] = new Throwable().getStackTrace();
            StackTraceElement element = stack[1];
            // Same message layout as debug, only at error level.
            Log.e(TAG, element.getFileName()
                         + "(" + element.getLineNumber() +")"
                         + "::" + element.getMethodName() 
                         + " - " + msg);
        }
    }
    
    public static void info(String msg) {        
        if (LOCAL_DBG_ON) {
            StackTraceElement stack[] = new Throwable().getStackTrace();
            StackTraceElement element = stack[1];
            Log.i(TAG, element.getFileName()
                         + "(" + element.getLineNumber() +")"
                         + "::" + element.getMethodName() 
                         + " - " + msg);
        }
    }
}
