/*
 * Finds the application home among value contexts, scanning in array order; the first context that
 * is an ApplicationHome, or carries the home's context name, decides the result.
 */
package com.bririren.framework;

/**
 * Lookups over value contexts.
 */
public class ValueContextUtility {

    public static ApplicationHome findApplicationHome(ValueContext[] valueContexts) {
        for(ValueContext valueContext : valueContexts) {
            if(valueContext instanceof ApplicationHome) {
                return (ApplicationHome)valueContext;
            }else if(ApplicationHome.CONTEXT_NAME_APPLICATION_HOME.equals(valueContext.getConextName())) {
                // A context that only carries the home's name is rebuilt from five values read by
                // id, and each must be a String or null, or the cast throws.
                return new ApplicationHome((String)valueContext.getValue("appCode"), 
                                           (String)valueContext.getValue("charset"), 
                                           (String)valueContext.getValue("locId"), 
                                           (String)valueContext.getValue("orgId"), 
                                           (String)valueContext.getValue("userId"));
            }
        }
        // An empty array also gives null, while a null array throws in the loop.
        return null;
    }

    private ValueContextUtility() {
    }
}
