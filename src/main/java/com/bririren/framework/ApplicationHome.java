/*
 * A ValueContext over five strings fixed at construction: getValue maps each of five ids to its
 * field by exact, case-sensitive match, and getConextName always returns applicationHome so
 * callers can pick this context out of others. Three fields also have typed getters.
 */
package com.bririren.framework;

/**
 * The value context of the running application: its code, charset, location, organization and
 * user. The config files and the export log are named from it.
 */
public class ApplicationHome implements ValueContext {

    public static final String CONTEXT_NAME_APPLICATION_HOME = "applicationHome";

    /**
     * The ids getValue accepts; a caller must pass exactly these strings.
     */
    private static final String VALUE_ID_APP_CODE = "appCode";
    private static final String VALUE_ID_CHARSET = "charset";
    private static final String VALUE_ID_LOC_ID = "locId";
    private static final String VALUE_ID_ORG_ID = "orgId";
    private static final String VALUE_ID_USER_ID = "userId";

    private final String appCode;
    private final String charset;
    private final String locId;
    private final String orgId;
    private final String userId;

    /**
     * Nothing is checked, so any value may be null, and getValue then returns null for that id
     * too.
     */
    public ApplicationHome(String appCode, String charset, String locId, String orgId, String userId) {
        this.appCode = appCode;
        this.charset = charset;
        this.locId = locId;
        this.orgId = orgId;
        this.userId = userId;
    }

    @Override
    public String getConextName() {
        return CONTEXT_NAME_APPLICATION_HOME;
    }

    /**
     * Unknown, mistyped or null ids return null rather than failing; for example "AppCode" returns
     * null because equals is case-sensitive.
     */
    @Override
    public Object getValue(String valueId) {
        if (VALUE_ID_APP_CODE.equals(valueId)) {
            return appCode;
        } else if (VALUE_ID_CHARSET.equals(valueId)) {
            return charset;
        } else if (VALUE_ID_LOC_ID.equals(valueId)) {
            return locId;
        } else if (VALUE_ID_ORG_ID.equals(valueId)) {
            return orgId;
        } else if (VALUE_ID_USER_ID.equals(valueId)) {
            return userId;
        }
        return null;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getCharset() {
        return charset;
    }

    public String getUserId() {
        return userId;
    }
}
