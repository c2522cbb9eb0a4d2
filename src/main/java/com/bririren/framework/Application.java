/*
 * Declares an application's code, its view, and a close call that takes a CLOSE_CONDITION value
 * and returns a CLOSE_RESULT value.
 */
package com.bririren.framework;

public interface Application {
    
    String getAppCode();

    int close(int condition);
    
    View getApplicationView();
    
    final public int CLOSE_CONDITION_FORCE = 0;
    final public int CLOSE_CONDITION_ASK = 1;
    final public int CLOSE_RESULT_FINE = 0;
    final public int CLOSE_RESULT_ERROR = 1;

}
