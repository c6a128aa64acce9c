/*
 * Sets POSIX permissions on a file and confirms them by reading them back. A small OS check treats
 * any os.name containing "windows" as Windows and everything else as Unix.
 * changeUnixFilePermissions returns true when the change is skipped on Windows or verified. It
 * returns false when POSIX views are unsupported, the mode string is invalid, or the read-back
 * differs, and it logs instead of throwing.
 */
package com.zaldetra.ctm.migration.encryptor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MftFileUtils {

    private static final Logger LOG = LoggerFactory.getLogger(MftFileUtils.class);



    public static class OsUtil {
        public static final int OS_WINDOWS = 0;
        public static final int OS_UNIX = 1; // Linux, OS X and any *nix system

        public static String osName() {
            return System.getProperty("os.name");
        }

        public static int whichOs() {
            String os = System.getProperty("os.name");
            // Case-insensitive match: "Windows 10" returns OS_WINDOWS, while "Linux" and "Mac OS
            // X" return OS_UNIX.
            if(os.toLowerCase().indexOf("windows") > -1) {
                return OS_WINDOWS;
            }
            return OS_UNIX;
        }
    }

    public static boolean changeUnixFilePermissions(Path filePath, String mode) {
        LOG.debug(String.format("Attempting to change Unix file permissions for path '%s' to '%s'", filePath, mode));
        if(OsUtil.OS_WINDOWS == OsUtil.whichOs()) {
            LOG.debug("MFT is running on Windows, therefore, Unix file permissions change is not relevant");
            return true; // not relevant but consider as success
        }
        
        // Returns null on file systems without POSIX support, which is checked next; a missing
        // file is not caught here but makes setPermissions throw below.
        PosixFileAttributeView posixView = Files.getFileAttributeView(filePath, PosixFileAttributeView.class);
        if (null == posixView) {
            LOG.error("POSIX attribute view is not supported, Unix file permissions were not changed");
            return false;
        }
        try {
            // Example: "rw-------" becomes {OWNER_READ, OWNER_WRITE}; a string that is not nine
            // valid characters, such as "rw", throws IllegalArgumentException, which is caught
            // below.
            Set<PosixFilePermission> targetPermissions = PosixFilePermissions.fromString(mode);
            posixView.setPermissions(targetPermissions);
            // Reads the permissions back so that success is reported only when the stored set
            // equals the requested one; a mismatch falls through to the failure log and false.
            PosixFileAttributes attributes = posixView.readAttributes();
            Set<PosixFilePermission> filePermissions = attributes.permissions();
            if (filePermissions.equals(targetPermissions)) {
                LOG.debug("The Unix file permissions were changed successfully");
                return true;
            }
        } catch (Exception ex) {
            LOG.error(String.format("An exception was thrown while attempting to change Unix file permissions: %s", ex.getMessage()), ex);
        }

        LOG.error("Failed to change the Unix file permissions");
        return false;
    }
    
}
