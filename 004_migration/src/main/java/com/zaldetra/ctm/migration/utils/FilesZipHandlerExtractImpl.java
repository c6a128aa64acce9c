/*
 * Unpacks a zip into one fixed folder, clearing that folder first so only the latest archive's
 * files remain.
 */
package com.zaldetra.ctm.migration.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class FilesZipHandlerExtractImpl implements FilesZipHandler {

    private final static Logger logger = LoggerFactory.getLogger(FilesZipHandlerExtractImpl.class);

    /**
     * Extracts the flat entries of the zip into the emptied DESTINATION_PATH_FOR_EXTRACTED_FILES
     * and returns that folder, which ends with a separator, or "" when extraction fails.
     */
    @Override
    public String extractZippedFile(String zipFileFullPathName) {
        File destination = new File(GeneralConstantsAndUtils.DESTINATION_PATH_FOR_EXTRACTED_FILES);
        // The zip is opened before the folder is touched, so a missing file throws here and leaves
        // the folder of the previous extraction as it was.
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFileFullPathName))) {
            Files.createDirectories(destination.toPath());
            FileUtils.cleanDirectory(destination);
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    // Only the last part of the entry name is kept, so files from subfolders land
                    // flat in the destination and a later entry of the same name replaces an
                    // earlier one.
                    File extractedFile = new File(destination, new File(zipEntry.getName()).getName());
                    // The copy stops at the end of the current entry, because ZipInputStream
                    // reports end of stream there; the next getNextEntry moves on.
                    Files.copy(zipInputStream, extractedFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            logger.error("Failed to extract the zip file " + zipFileFullPathName, e);
            return GeneralConstantsAndUtils.EMPTY_STRING;
        }
        logger.debug("Files have been extracted to " + destination);
        return GeneralConstantsAndUtils.DESTINATION_PATH_FOR_EXTRACTED_FILES;
    }
}
