/*
 * Packs the files named by the map's values into a new zip at the given path, one entry per file
 * named by its base name, and deletes each source file once its bytes are in the zip. The map keys
 * are not read. An error on one file is printed and the next file is still tried. An error opening
 * or closing the zip is printed as well, and the debug line is logged in every case.
 */
package com.zaldetra.ctm.migration.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class FilesZipHandlerAddImpl implements FilesZipHandler {

    private final static Logger logger = LoggerFactory.getLogger(FilesZipHandlerAddImpl.class);


    @Override
    public void addFileToZip(String zipFileFullPathName, Map<String, String> filesToAddToZip) {
        try {
            // Opening a FileOutputStream creates the zip or truncates an existing one, so earlier
            // contents are replaced rather than added to.
            ZipOutputStream zipFileOutputStream =  new ZipOutputStream(new FileOutputStream(zipFileFullPathName));
            filesToAddToZip.values()
                    .forEach(fileToHandleFullPathName->{
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(fileToHandleFullPathName);
                            ZipEntry zipEntry = new ZipEntry(new File(fileToHandleFullPathName).getName());
                            zipFileOutputStream.putNextEntry(zipEntry);

                            byte[] bytes = new byte[1024];
                            int length;
                            while ((length = fis.read(bytes)) >= 0) {
                                zipFileOutputStream.write(bytes, 0, length);
                            }

                            fis.close();
                            zipFileOutputStream.closeEntry();

                            // Deletion comes only after closeEntry, so a file whose copy threw an
                            // exception stays on disk.
                            new File(fileToHandleFullPathName).delete();

                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                    });

            // close the ZipOutputStream
            zipFileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        logger.debug("Files have been added to the zip file.");
    }
}
