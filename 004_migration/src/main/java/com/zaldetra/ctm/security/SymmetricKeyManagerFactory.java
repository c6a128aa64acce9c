/*
 * Hands out one shared JCESymmetricKeyManager, created at class load, for any ApiType passed.
 */
package com.zaldetra.ctm.security;

public class SymmetricKeyManagerFactory {

    public enum ApiType {
        JCE
    }

    private static final JCESymmetricKeyManager JCE_KEY_MANAGER = new JCESymmetricKeyManager();

    public static JCESymmetricKeyManager getInstance(ApiType apiType) {
        return JCE_KEY_MANAGER;
    }
}
