package com.syrolix.util;

/**
 * Stand-in for the framework's NameUtils, with the one check the resources call.
 */
public class NameUtils {

    /**
     * An absolute URI (scheme:rest) with none of the characters that could break out of <...> or
     * '...' in a query.
     */
    public static boolean isURI(String uri) {
        return uri != null && uri.matches("[A-Za-z][A-Za-z0-9+.-]*:[^\\s<>\"'{}|\\\\^`]+");
    }
}
