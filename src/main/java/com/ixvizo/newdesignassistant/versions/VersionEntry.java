/*
 * An immutable value holder. All four values are set once in the constructor and only read back
 * through getters.
 */
package com.ixvizo.newdesignassistant.versions;

/**
 * One row of the module version table: a feature (build), the store platform, the module
 * revision that feature needs, and that revision's version name.
 */
public class VersionEntry {
    private final int build;
    private final int platform;
    private final int revision;
    private final String versionName;

    /**
     * No checks are made: any ints and a null version name are stored as given.
     */
    public VersionEntry(int build, int platform, int revision, String versionName) {
        this.build = build;
        this.platform = platform;
        this.revision = revision;
        this.versionName = versionName;
    }

    public int getBuild() {
        return build;
    }

    public int getPlatform() {
        return platform;
    }

    public int getRevision() {
        return revision;
    }

    public String getVersionName() {
        return versionName;
    }
}
