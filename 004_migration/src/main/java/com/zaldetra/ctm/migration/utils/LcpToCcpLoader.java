/*
 * Single contract for uploading one plug-in type's local connection profiles, returning a success
 * flag.
 */
package com.zaldetra.ctm.migration.utils;

import java.util.Map;
import java.util.Set;

public interface LcpToCcpLoader {

    boolean uploadLpcToCcp(Map<String, String> args, String pluginType, Set<String> applicationTypesToBeUploadWhichHasAIDefinitionOnTargetAgent);
}
