/*
 * Enumerates AES256, BLOWFISH and NOT_DEFINED as agent encryption types.
 */
package com.zaldetra.ctm.cmsap.encryption;

public enum AgentEncryptionType {
    AES256, BLOWFISH, NOT_DEFINED;
}
