/*
 * Finds the OS user who owns the installation and the user running the process, caching both in
 * static fields, and uses them to hand root-created files back to the owner. The owner is the file
 * owner of exe/ctmaftcontainer under the cm.home system property; the running user comes from the
 * whoami command, with user.name as fallback. changeFileOwnerRootToCTMUser chains isRunAsRoot,
 * getCtmUser and setPathOwner, and createDirectory applies that chain to a newly created
 * directory.
 */
package com.zaldetra.ctm.migration.encryptor;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CtmUtils {

    /**
     * Filled lazily; it stays null after a failed lookup, and the blank check below makes the next
     * call retry.
     */
    private static String ctmUser;
    private static String realUser;
    private static Logger logger = LoggerFactory.getLogger(CtmUtils.class);

    public static String getCtmUser() {
        if (StringUtils.isBlank(ctmUser)) {
            try {
                // If cm.home is unset, the concatenation yields a path starting with "null/", the
                // owner lookup fails, and null is returned.
                ctmUser = Files.getOwner(Paths.get(System.getProperty("cm.home") + "/exe/ctmaftcontainer")).getName();
                logger.info("Ctm owner's user {}", ctmUser);
            } catch (Exception e) {
                logger.error("Failed to get ctm user", e);
            }
        }

        return ctmUser;
    }

    public static String getRealUser() {
        if (StringUtils.isBlank(realUser)) {
            try {
                Process process = Runtime.getRuntime().exec("whoami");
                // Output is read only when the process exits within 30 seconds; on timeout nothing
                // is read and the fallback in finally applies.
                if (process.waitFor(30, TimeUnit.SECONDS)) {
                    realUser = StringUtils.trim(IOUtils.toString(process.getInputStream()));
                } else {
                    logger.error("Timeout reached while getting a real user");
                }
            } catch (Exception e) {
                logger.error("Failed to run whoami command", e);
            } finally {
                // Runs after success, timeout and exception alike, so realUser is blank afterwards
                // only if user.name is also blank.
                if (StringUtils.isBlank(realUser)) {
                    realUser = System.getProperty("user.name");
                }
            }

            logger.info("User running CM {}", realUser);
        }

        return realUser;
    }

    public static boolean isRunAsRoot() {
        // Always false on non-Unix systems, so ownership changes are skipped there.
        return SystemUtils.IS_OS_UNIX && "root".equals(getRealUser());
    }

    public static void changeFileOwnerRootToCTMUser(Path path) {
        if (isRunAsRoot()) {
            setPathOwner(path, CtmUtils.getCtmUser());
        }
    }

    public static void setPathOwner(Path path, String owner) {
        // Null or missing paths and blank owners are logged and skipped, and lookup or setOwner
        // failures are logged rather than thrown, so callers get no exception from this method.
        if (path != null && Files.exists(path)) {
            if (StringUtils.isBlank(owner)) {
                logger.warn("Empty owner isn't set to {}", path);
                return;
            }

            try {
                FileSystem fs = FileSystems.getDefault();
                UserPrincipalLookupService service = fs.getUserPrincipalLookupService();
                Files.setOwner(path, service.lookupPrincipalByName(owner));
            } catch (Exception e) {
                logger.error("Failed to set owner " + owner + " to " + path, e);
            }
        }else{
            logger.warn("Owner isn't set to non-existing path {}", path);
        }
    }

    public static void createDirectory(Path dir) throws IOException {
        // Files.createDirectory throws if dir exists or its parent is missing; ownership changes
        // only after a successful create.
        Path path = Files.createDirectory(dir);
        CtmUtils.changeFileOwnerRootToCTMUser(path);
    }
}
