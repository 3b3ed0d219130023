/*
 * Singleton that decides whether the connected store's module version is new enough for a feature
 * and, when it is not, shows an upgrade message, one at a time. Version strings are parsed to
 * integers by parseVersion and stored per connection in preferences under "module_version_" plus
 * the connection id. hasPermission compares the current connection's module version with the code
 * ModuleVersions gives for a module. requestPermission builds the message that
 * showPermissionRequest hands to UpgradeDialogRunnable on the UI thread.
 */
package com.ixvizo.newdesignassistant;

import android.app.Activity;
import android.content.Context;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.versions.ModuleVersions;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.util.Logger;

public class PermissionManager {

    private static Context appContext;
    private static PermissionManager instance = null;

    private PermissionManager() {

    }

    public static PermissionManager getInstance() {
        // The application context is fetched from MainApp on the first call and kept for later
        // preference writes.
        if (appContext == null)
            appContext = MainApp.getInstance().getAppContext();

        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public boolean isModuleUpToDate(ConnectionSettings config) {
        // Passes if the connection's module version reaches MainApp.minModuleVersion, or if its cart version is
        // above 1 whatever the version.
        return (config.moduleVersion >= MainApp.minModuleVersion)
                || config.getCartVersion() > 1;
    }

    public void setModuleVersion(String version) {
        // Any exception while parsing or saving is swallowed, so the stored version stays as it
        // was.
        try {
            int revision = PermissionManager.parseVersion(version);
            saveVersion(revision);
        } catch (Exception ignored) {
        }
    }

    public void saveVersion(int version) {
        // A version of 0, which parseVersion returns for empty input, is never saved, and neither
        // is a version for a negative connection id.
        if (version > 0 && MainApp.getInstance().getCurrentConnection().id > -1) {
            PreferenceController preferences = new PreferenceController(appContext);
            preferences.putInt("module_version_" + MainApp.getInstance().getCurrentConnection().id, version);
        }
    }

    public static int parseVersion(String version) {
        int revision = 0;

        if (version != null && !version.equals("null") && version.length() > 0) {
            // For example, "$Revision: 123 $" loses its dollar signs and label and is trimmed to
            // "123" before parsing; null, "null" or empty input leaves the result at 0.
            version = version.replace("$", "").replace("Revision:", "").trim();
            if (version.length() > 0)
                revision = AppUtils.parseInt(version);
        }

        return revision;
    }

    public void requestPermission(Activity activity, Context context, int moduleId) {
        String moduleName = ModuleVersions.getVersionName(moduleId);
        String msg = context.getResources().getString(
                R.string.new_version_requires).replace("[module_version]", moduleName);
        showPermissionRequest(activity, msg, true, context);
    }

    public void showPermissionRequest(Activity activity, String message, boolean link, Context context) {
        // The dialog-shown flag lets only one message show at a time. It is set here when a dialog is
        // built and cleared when the dialog is dismissed.
        if (!MainApp.getInstance().isUpgradeDialogShown()) {
            // With no activity, or one that is finishing, nothing is shown and the flag stays
            // unset.
            if (activity != null && !activity.isFinishing()) {
                MainApp.getInstance().setUpgradeDialogShown(true);
                activity.runOnUiThread(new UpgradeDialogRunnable(this,
                        context, message, link, activity));
            }
        }
    }

    public boolean hasPermission(int moduleId) {
        int version = MainApp.getInstance().getCurrentConnection().moduleVersion;
        int cartRevision = ModuleVersions.getVersionCode(moduleId);

        Logger.log("cartRev: " + cartRevision);

        // A value of -1 from ModuleVersions means there is no minimum, so any version passes.
        // Otherwise, for example, a required 5 fails for a connection at 4.
        return cartRevision == -1 || version >= cartRevision;
    }
}
