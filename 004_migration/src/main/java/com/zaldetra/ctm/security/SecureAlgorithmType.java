/*
 * Cipher choices: GCM maps to AES256GCM, any other value to AES256CBC.
 */
package com.zaldetra.ctm.security;

public enum SecureAlgorithmType {
    AES256CBCwithPKCS7,
    AES256GCMwithNoPadding
}
