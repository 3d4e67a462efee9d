package com.evvalio.lvying.upgrade;

/**
 * Stand-in for the app's update service, the outside server that AppUpgradeManager asks for the
 * latest release of the app (the real one is not part of this code and no API in net/apis names
 * it). It keeps the latest release in memory: none until a release is published, so a check
 * finds nothing newer.
 */
public class UpgradeService {

    public static class Release {
        public final int versionCode;
        public final String versionName;
        public final String notes;
        public final String url;

        public Release(int versionCode, String versionName, String notes, String url) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.notes = notes;
            this.url = url;
        }
    }

    private static final UpgradeService instance = new UpgradeService();
    private volatile Release latest;

    public static UpgradeService getInstance() {
        return instance;
    }

    /** Publishes a release; later checks report it. Null withdraws it. */
    public void publish(Release release) {
        latest = release;
    }

    /** The latest published release, or null when none has been published. */
    public Release latestRelease(String packageName) {
        return latest;
    }
}
