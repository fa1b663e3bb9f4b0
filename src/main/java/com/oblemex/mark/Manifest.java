/*
 * Groups this package's custom download-manager permission names as string constants, so code can
 * refer to them without repeating the literal strings.
 */
package com.oblemex.mark;

public final class Manifest
{
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER = "com.oblemex.mark.permission.ACCESS_DOWNLOAD_MANAGER";

        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.oblemex.mark.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";

        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.oblemex.mark.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
