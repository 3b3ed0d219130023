/*
 * Static table of VersionEntry records, searched in declaration order by getVersionName and
 * getVersionCode. Both methods consider only entries whose platform is 5 and whose build equals
 * the argument. Each stops at the first match, so table order decides which of several matching
 * entries wins.
 */
package com.ixvizo.newdesignassistant.versions;

public class ModuleVersions {
    private static VersionEntry[] versionTable = {
      new VersionEntry(5001, 1, 23, "1.2.0"),
        new VersionEntry(5001, 3, 85, "1.2.0.1"),
        new VersionEntry(5002, 1, 23, "1.2.0"),
        new VersionEntry(5002, 3, 85, "1.2.0.1"),
        new VersionEntry(5002, 2, 14, "1.1.9"),
        new VersionEntry(5002, 5, 1, "1.0.0"),
        new VersionEntry(5003, 1, 24, "1.2.1"),
        new VersionEntry(5003, 3, 76, "1.0.0"),
        new VersionEntry(5004, 3, 95, "1.3.2"),
        new VersionEntry(5005, 3, 95, "1.3.2"),
        new VersionEntry(5004, 1, 37, "1.3.0"),
        new VersionEntry(5005, 1, 37, "1.3.0"),
        new VersionEntry(5004, 2, 18, "1.3.0"),
        new VersionEntry(5004, 5, 1, "1.0.0"),
        new VersionEntry(5005, 2, 18, "1.3.0"),
        new VersionEntry(5005, 5, 1, "1.1.0")
    };

    /**
     * Same search as getVersionCode, but returns the version name instead of the revision.
     */
    public static String getVersionName(int build) {
        // Returned when no entry matches.
        String result = "1.0.0";

        for(VersionEntry entry: versionTable) {
            if(entry.getPlatform() == 5 && entry.getBuild() == build) {
                result = entry.getVersionName();
                break;
            }
        }

        return result;
    }

    /**
     * Returns -1 when no entry matches. Otherwise it returns the revision of the first match.
     */
    public static int getVersionCode(int build) {
        int result = -1;

        for(VersionEntry entry: versionTable) {
            if(entry.getPlatform() == 5 && entry.getBuild() == build) {
                result = entry.getRevision();
                break;
            }
        }

        return result;
    }
}
