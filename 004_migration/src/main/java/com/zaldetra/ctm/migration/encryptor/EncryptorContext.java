/*
 * Common contract for the contexts: string encrypt and decrypt, plus default helpers that classify
 * a stored value by its shape, either wrapped as ENC(...), prefixed PLAIN:, or 32 characters of
 * digits and hyphens.
 */
package com.zaldetra.ctm.migration.encryptor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface EncryptorContext {

    String EMPTY_STRING = "";

    String encrypt(String text) throws EncryptorException;

    String decrypt(String text) throws EncryptorException;

    static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    default boolean isEncryptedString(String text) {
        return !isNullOrEmpty(text) && (text.startsWith(EncryptorStrategy.AlgorithmType.ENC.getPrefix()) && text.endsWith(EncryptorStrategy.AlgorithmType.ENC.getSuffix()));
    }

    default boolean isPlainString(String text) {
        return !isNullOrEmpty(text) && (text.startsWith(EncryptorStrategy.AlgorithmType.PLAIN.getPrefix()) && text.endsWith(EncryptorStrategy.AlgorithmType.PLAIN.getSuffix()));
    }

    default boolean isBlowfishString(String text) {
        if (isNullOrEmpty(text))
            return false;

        // Example: 32 digit or hyphen characters match; 31 characters, or any letter, do not. The
        // pattern is recompiled on every call.
        Pattern r = Pattern.compile("[-0-9]{32}");
        Matcher m = r.matcher(text);

        return (text.length() == 32 && m.matches());
    }
}
