/*
 * Holds one store connection's settings as public fields and derives from them the login hash and
 * the request URL. normalizeUrl removes spaces, applies the scheme that useSsl calls for, and ends
 * the URL with a slash. buildFullUrl then appends the connector route or the bridge script
 * according to connectionType.
 */
package com.ixvizo.newdesignassistant.connection;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.util.AppUtils;

public class ConnectionSettings
{
  public String currency;
  public String siteUrl;
  public String username;
  public String statusColors;
  public int pushNewCustomer;
  public int showStoreName;
  public int storeGroupId;
  public String storeHost;
  public String passwordMd5;
  public String title;
  public String sessionKey;
  public int useSsl;
  public int urlWithStoreCode;
  public int connectionType;
  public int getTitle;
  public int pushNewOrder;
  public String pushStatuses;
  public int askPass;
  public int showProductThumb;
  public int moduleVersion;
  public int failCount;
  /**
   * Starts at -1 until it is set. buildHash treats every value up to 1, -1 included, the same way.
   */
  private int cartVersion = -1;
  /**
   * Stays -1 until assigned. StoreLoadTask builds a preference key from it.
   */
  public int id = -1;
  public String orderStatuses = "";
  public boolean verified = false;

  /**
   * Returns a digest of username followed by passwordMd5. It is MD5 while moduleVersion is below
   * MainApp.sha256ModuleVersion and cartVersion is at most 1, and SHA-256 otherwise.
   */
  public String buildHash()
  {
    if ((this.moduleVersion < MainApp.sha256ModuleVersion) && (this.cartVersion <= 1))
    {
      return AppUtils.md5(this.username + this.passwordMd5);
    }

    return AppUtils.sha256(this.username + this.passwordMd5);
  }

  public String normalizeUrl()
  {
    String str = AppUtils.removeSpaces(this.siteUrl);

    if (!str.isEmpty())
    {
      if (this.useSsl == 1)
      {
        if (!str.contains("https://")) {
          str = "https://" + str.replace("http://", "");
        }
      } else if (!str.contains("http://") && !str.contains("https://")) {
        str = "http://" + str;
      }

      // str is non-empty in this branch, so the last index exists.
      char c = str.charAt(str.length() - 1);

      if (c != '/') {
        str = str + "/";
      }
    }

    return str;
  }

  /**
   * Type 0 appends the connector route unless it is already present, and type 1 appends the bridge
   * script. Any other type returns normalizeUrl's result unchanged. Because both checks test
   * containment, a URL that already holds its suffix is not extended twice.
   */
  public String buildFullUrl()
  {
    String str = normalizeUrl();
    String route = MainApp.connectorRoute;

    if ((this.connectionType == 0) && (!str.contains(MainApp.connectorRoute)))
    {
      if ((this.urlWithStoreCode == 1) && (MainApp.connectorRoute.contains("index.php/")))
      {
        // Only this connection's URL loses "index.php/"; the shared MainApp.connectorRoute stays.
        route = MainApp.connectorRoute.replace("index.php/", "");
      }

      str = str + route;
    }

    if ((this.connectionType == 1) && (!str.contains("mobile-bridge.php?mob=1")))
    {
      str = str + "mobile-bridge.php?mob=1";
    }

    return str;
  }

  public boolean hasSessionKey()
  {
    // Null and empty both count as having no session key.
    return (this.sessionKey != null) && (!this.sessionKey.isEmpty());
  }

  public int getCartVersion() {
    return this.cartVersion;
  }

  public void setCartVersion(int cartVersion) {
    this.cartVersion = cartVersion;
  }
}
