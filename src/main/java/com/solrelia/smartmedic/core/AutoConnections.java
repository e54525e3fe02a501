/*
 * Checks and switches network connectivity through the ConnectivityManager and WifiManager
 * obtained in the constructor. isNetworkAvailable looks at wifi first. When wifiAutoEnable is set,
 * it may switch wifi on through connectWifi, and it then falls back to the mobile network.
 * Availability and connection flags are cached in fields that both methods write.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalleria.quariren.crypto.Y;
import com.dalleria.quariren.crypto.b;

public final class AutoConnections
{
  private ConfigDao configDao;
  private ConnectivityManager connectivityManager;
  private NetworkInfo mobileInfo;
  private WifiManager wifiManager;
  private NetworkInfo wifiInfo;
  private TelephonyManager telephonyManager;
  private boolean autoEnabled;
  private boolean wifiAutoEnable;
  /**
   * These four flags hold the last values read. The mobile flags are refreshed only when mobile
   * info exists, so they can carry values from an earlier call.
   */
  private boolean wifiConnected;
  private boolean mobileConnected;
  private boolean wifiAvailable;
  private boolean mobileAvailable;
  private boolean unusedFlagK;
  private boolean pendingRetry;

  // Turning wifi off always reports success.
  public boolean connectWifi(boolean connect)
    throws Exception
  {
    boolean bool = true;
    NetworkInfo localNetworkInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    this.wifiAvailable = localNetworkInfo.isAvailable();
    this.wifiConnected = localNetworkInfo.isConnected();
    if (connect)
    {
      // If wifi is already on, nothing is switched and the cached connection flag is returned.
      // That flag can be false while wifi is on but not yet connected.
      if (this.wifiManager.isWifiEnabled())
        return this.wifiConnected;
      // After requesting wifi on, returns true only when the info fetched above showed wifi
      // available and connected. Otherwise it returns false.
      this.wifiManager.setWifiEnabled(true);
      if ((this.wifiAvailable) && (localNetworkInfo.isConnectedOrConnecting()) && (localNetworkInfo.isConnected()))
        return true;
      bool = false;
    }
    else if (this.wifiManager.isWifiEnabled())
    {
      this.wifiManager.setWifiEnabled(false);
    }
    return bool;
  }

  public AutoConnections(Context paramContext)
  {
    // Each cast must match the service returned for its name, otherwise a ClassCastException is
    // thrown.
    this.telephonyManager = ((TelephonyManager)paramContext.getSystemService(Y.anyValidIdentifierName("")));
    this.wifiManager = ((WifiManager)paramContext.getSystemService(b.anyValidIdentifierName("")));
    this.connectivityManager = ((ConnectivityManager)paramContext.getSystemService(Y.anyValidIdentifierName("")));
  }

  public boolean isAnyConnected()
  {
    this.wifiInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    // getNetworkInfo returns null for a network type the device lacks, which is why mobile info is
    // null-checked below.
    this.mobileInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    if ((this.wifiInfo.isConnected()) || ((this.mobileInfo != null) && (this.mobileInfo.isConnected())))
      return true;
    return false;
  }

  public boolean isAutoEnabled()
  {
    return this.autoEnabled;
  }

  public boolean isNetworkAvailable()
  {
    this.wifiInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    this.mobileInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    this.wifiAvailable = this.wifiInfo.isAvailable();
    this.wifiConnected = this.wifiInfo.isConnected();
    // A wifi connection ends the check early, without switching wifi or reading the mobile flags.
    if (this.wifiConnected)
      return true;
    if (Constants.debug)
    {
      Log.d("SmartMedic", b.anyValidIdentifierName("") + this.wifiConnected);
      Log.d("SmartMedic", Y.anyValidIdentifierName("") + this.wifiAvailable);
      Log.d("SmartMedic", b.anyValidIdentifierName("") + this.wifiAutoEnable);
    }
    boolean connected = false;
    if (this.wifiAutoEnable)
    {
      // Any exception while switching wifi on counts as not connected, so the check falls through
      // to the mobile network instead of failing.
      try
      {
        connected = connectWifi(true);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        connected = false;
      }
    }
    if (connected)
      return true;
    if (this.mobileInfo != null)
    {
      this.mobileConnected = this.mobileInfo.isConnected();
      this.mobileAvailable = this.mobileInfo.isAvailable();
    }
    if (Constants.debug)
    {
      Log.d("SmartMedic", Y.anyValidIdentifierName("") + this.mobileAvailable);
      Log.d("SmartMedic", b.anyValidIdentifierName("") + this.mobileConnected);
    }
    if (this.mobileConnected)
      return true;
    // connected is always false at this point, so a missing mobile connection yields false.
    return connected;
  }

  public void setAutoEnabled(boolean enabled)
  {
    this.autoEnabled = enabled;
  }

  public void setWifiAutoEnable(boolean enabled)
  {
    this.wifiAutoEnable = enabled;
  }

  public boolean isWifiAutoEnable()
  {
    return this.wifiAutoEnable;
  }
}
