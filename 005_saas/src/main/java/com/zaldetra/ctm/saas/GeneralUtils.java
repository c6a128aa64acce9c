/*
 * Gives a file the same owner and group as the product home directory. This happens only on
 * Unix-like systems; on any other OS the method does nothing. The home comes from the CONTROLM
 * environment variable, or else the cm.home system property, defaulting to the current directory.
 * Failures are logged, not thrown.
 */
package com.zaldetra.ctm.saas;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.UserPrincipal;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralUtils {
    private static Logger logger = LoggerFactory.getLogger(GeneralUtils.class);

    public static void changeFileOwner(String fileName) {
        String osType = System.getProperty("os.name").toLowerCase();
        String separator = System.getProperty("file.separator");

        // The OS is matched by substring. For example, "linux" contains "nux", while "mac os x"
        // matches none of these, so macOS is skipped.
        if (osType.contains("nix") || osType.contains("nux") || osType.contains("aix") || osType.contains("sunos")) {
            String homePath = System.getenv("CONTROLM");
            if (StringUtils.isEmpty(homePath)) {
                logger.warn("CONTROLM environment variable is missing. Using cm.home instead");
                // Because "." is the default, the empty check below only fires when cm.home is set
                // explicitly to an empty string.
                homePath = System.getProperty("cm.home", ".");
                if (StringUtils.isEmpty(homePath)) {
                    logger.warn("cm.home is invalid. Skipping set owner and group");
                    return;
                }
            }
            if(StringUtils.isEmpty(fileName)){
                logger.warn("Change File Owner has an empty file Name ");
                return;
            }
            try {
                // Appending separator plus "." names the directory itself. For example, "/opt/ctm"
                // becomes "/opt/ctm/.".
                Path path = Paths.get(homePath + separator + ".");
                UserPrincipal agentOwner = Files.getOwner(path);
                // NOFOLLOW_LINKS reads the group of the home entry itself, not the target of a
                // link.
                GroupPrincipal agentGroup = Files.readAttributes(path, PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS).group();

                logger.info("Change file ownership of '" + fileName + "' to " + agentOwner.toString() + ":" + agentGroup.toString());

                Path pathFileName = Paths.get(fileName);
                Files.setOwner(pathFileName, agentOwner);
                Files.getFileAttributeView(pathFileName, PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).setGroup(agentGroup);

                logger.info("Successfully changed file ownership of '" + fileName + "' to " + agentOwner.toString() + ":" + agentGroup.toString());
            } catch (IOException e) {
                logger.info("Failed to change ownership of file/folder " + e.getMessage());
            }

        }
    }
}
