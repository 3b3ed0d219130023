package com.ixvizo.newdesignassistant.connection;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.util.AppUtils;

public class ConnectionSettings
{
  public String apiUser;
  public String siteUrl;
  public String username;
  public String apiPassword;
  public int storeCount;
  public int pageSize;
  public int readTimeout;
  public String storeHost;
  public String storePath;
  public String title;
  public String apiKey;
  public int useHttps;
  public int stripIndexPhp;
  public int useMobileBridge;
  public int connectTimeout;
  public int retryCount;
  public String defaultStoreId;
  public int maxRetries;
  public int lastCheck;
  public int version;
  public int failCount;
  /**
   * Starts at -1 until it is set. buildUrl treats every value up to 1, -1 included, the same way.
   */
  private int sessionState = -1;
  public int id = -1;
  public String token = "";
  public boolean verified = false;

  /**
   * Returns a digest of username followed by storePath (the password md5). It is MD5 while version is below
   * MainApp.pageLimit and sessionState is at most 1, and SHA-256 otherwise.
   */
  public String buildUrl()
  {
    if ((this.version < MainApp.pageLimit) && (this.sessionState <= 1))
    {
      return AppUtils.md5(this.username + this.storePath);
    }

    return AppUtils.sha256(this.username + this.storePath);
  }

  public String normalizeUrl()
  {
    String str = AppUtils.removeSpaces(this.siteUrl);

    if (!str.isEmpty())
    {
      if (this.useHttps == 1)
      {
        if (!str.contains("https://")) {
          str = "https://" + str.replace("http://", "");
        }
      } else if (!str.contains("http://") && !str.contains("https://")) {
        str = "http://" + str;
      }

      // Only reached when str is non-empty, so the index is in range.
      char c = str.charAt(str.length() - 1);

      if (c != '/') {
        str = str + "/";
      }
    }

    return str;
  }

  public String buildFullUrl()
  {
    String str = normalizeUrl();
    String route = MainApp.connectorRoute;

    if ((this.useMobileBridge == 0) && (!str.contains(MainApp.connectorRoute)))
    {
      if ((this.stripIndexPhp == 1) && (MainApp.connectorRoute.contains("index.php/")))
      {
        // Only this connection's URL loses "index.php/"; the shared MainApp.connectorRoute stays.
        route = MainApp.connectorRoute.replace("index.php/", "");
      }

      str = str + route;
    }

    // The contains check keeps repeated calls from adding the bridge query twice.
    if ((this.useMobileBridge == 1) && (!str.contains("mobile-bridge.php?mob=1")))
    {
      str = str + "mobile-bridge.php?mob=1";
    }

    return str;
  }

  public boolean hasApiKey()
  {
    return (this.apiKey != null) && (!this.apiKey.isEmpty());
  }

  public int getSessionState() {
    return this.sessionState;
  }

  public void setSessionState(int sessionState) {
    this.sessionState = sessionState;
  }
}
