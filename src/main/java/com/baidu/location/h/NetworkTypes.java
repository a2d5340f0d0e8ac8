/*
 * Maps an integer network type code to a display label. The WIFI check through l.a().da() is
 * tested first and wins whenever it returns true. Only otherwise does the switch sort the codes 0
 * to 15 into 2G, 3G, 4G or unknown.
 */
package com.baidu.location.h;

public final class NetworkTypes {

  public static final int TYPE_0 = 0;
  public static final int TYPE_1 = 1;
  public static final int TYPE_2 = 2;
  public static final int TYPE_3 = 3;
  public static final int TYPE_4 = 4;
  public static final int TYPE_5 = 5;
  public static final int TYPE_6 = 6;
  public static final int TYPE_7 = 7;
  public static final int TYPE_8 = 8;
  public static final int TYPE_9 = 9;
  public static final int TYPE_10 = 10;
  public static final int TYPE_11 = 11;
  public static final int TYPE_12 = 12;
  public static final int TYPE_13 = 13; // 该常量代表4G类型
  public static final int TYPE_14 = 14;
  public static final int TYPE_15 = 15;

  public static final String NETWORK_UNKNOWN = "unknown";
  public static final String NETWORK_WIFI = "WIFI";
  public static final String NETWORK_2G = "2G";
  public static final String NETWORK_3G = "3G";
  public static final String NETWORK_4G = "4G";

  public NetworkTypes() {
  }

  public static j getConfig() {
    return b.cV();
  }

  /**
   * Returns one of the NETWORK_ label constants on every path, never null.
   */
  public static String getNetworkName(int networkType) {
    String netName;

    /*
     * WIFI
     */
    if (l.a().da()) {
      // On this branch networkType is ignored entirely, so any code, even 13, yields "WIFI".
      netName = NETWORK_WIFI;
    } else {
      // Example: with the WIFI check false, 13 gives "4G" and 7 gives "2G", while 16 or -1 reach
      // default and give "unknown".
      switch (networkType) {
        case TYPE_1:
        case TYPE_2:
        case TYPE_4:
        case TYPE_7:
        case TYPE_11:
          netName = NETWORK_2G;
          break;

        case TYPE_3:
        case TYPE_5:
        case TYPE_6:
        case TYPE_8:
        case TYPE_9:
        case TYPE_10:
        case TYPE_12:
        case TYPE_14:
        case TYPE_15:
          netName = NETWORK_3G;
          break;

        case TYPE_13:
          netName = NETWORK_4G;
          break;

        // Code 0 is listed only for clarity, since default would return "unknown" for it anyway.
        case TYPE_0:
        default:
          netName = NETWORK_UNKNOWN;
          break;
      }
    }
    return netName;
  }
}
