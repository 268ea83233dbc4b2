/*
 * Shared string result codes that tasks return and listeners compare against, covering generic
 * outcomes, boolean text and numbered user errors.
 */
package com.dorvofen.app.hapu.pub;

public interface IResultCode {
    /**
     * error
     */
    public static final String ERROR = "error";
    //success
    public static final String SUCCESS = "success";
    //no_data
    public static final String NO_DATA = "no_data";
    //true
    public static final String TRUE = "true";
    //false
    public static final String FALSE = "false";

    /**
     * Each numbered user error uses its own name as its value; the numbers go 001 to 006, then
     * 999.
     */
    public static final String USER_ERROR_001 = "USER_ERROR_001";

    public static final String USER_ERROR_002 = "USER_ERROR_002";

    public static final String USER_ERROR_003 = "USER_ERROR_003";

    public static final String USER_ERROR_004 = "USER_ERROR_004";

    public static final String USER_ERROR_005 = "USER_ERROR_005";

    public static final String USER_ERROR_006 = "USER_ERROR_006";

    public static final String USER_ERROR_999 = "USER_ERROR_999";


}
