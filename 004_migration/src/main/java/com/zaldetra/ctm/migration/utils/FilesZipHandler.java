/*
 * Default zip operations that do nothing: extracting returns an empty string and adding writes no
 * file.
 */
package com.zaldetra.ctm.migration.utils;

import java.util.Map;

public interface FilesZipHandler {

    default String extractZippedFile(String zipFileFullPathName){

        return GeneralConstantsAndUtils.EMPTY_STRING;
    }

    default void addFileToZip(String zipFileFullPathName, Map<String, String> filesToAddToZip) { }

}
