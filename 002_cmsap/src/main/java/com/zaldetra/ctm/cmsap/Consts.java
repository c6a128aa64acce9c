/*
 * Shared string constants: labels for each direction of converting between AES and Blowfish, a
 * cache folder name, cipher and key-alias names, property keys with the values that mark the
 * encryption type, and a product name.
 */
package com.zaldetra.ctm.cmsap;

/**
 * Constants used by the various modules.
 */
public final class Consts
{
    /**
     * The private constructor keeps the class from being instantiated, so its members are reached
     * only statically.
     */
    private Consts()
    {
    }

    public static String BLOWFISH_TO_AES = "aes_blowfish";
    public static String AES_TO_BLOWFISH = "blowfish_aes";
    public static String AES_TO_AES = "aes_aes";
    public static String BLOWFISH_TO_BLOWFISH = "blowfish_blowfish";
    public static String CCP_CACHE_FOLDER = "ccp_cache";

    public static final String AES256CBC_CIPHER = "AES256CBC";
    public static final String AES256GCM_CIPHER = "AES256GCM";
    public static final String AES_LOCAL_KEY_ALIASE = "local";
    public static final String AES_GLOBAL_KEY_ALIASE = "global";

    public static final String PROPERTY_ENCRYPTION_TYPE_KEY = "ENCRYPTION_TYPE";
    public static final String PROPERTY_FORCE_CIPHER_LOCAL = "FORCE_CIPHER_LOCAL";
    public static final String PROPERTY_FORCE_CIPHER_GLOBAL = "FORCE_CIPHER_GLOBAL";
    /**
     * The ENCRYPTION_TYPE property uses "1" for Blowfish and "0" for AES-256.
     */
    public static final String BLOWFISH_ENCRYPTION_TYPE_VALUE = "1";
    public static final String AES256_ENCRYPTION_TYPE_VALUE = "0";
    public static final String PROD_NAME = "SAP_Plugin";

}
