package com.zaldetra.ctm.migration.data;

/**
 * Direction of a password conversion: export goes from the local key to the global key, import
 * back.
 */
public enum PassConvType {
    LOCAL_TO_GLOBAL,
    GLOBAL_TO_LOCAL
}
