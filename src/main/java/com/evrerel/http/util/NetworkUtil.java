/*
 * Reports whether any network is connected and builds a readable label for the active one.
 * getCurrentNetworkType returns "WIFI" for Wi-Fi and "UNKNOWN" for other connection types. For
 * mobile it maps the radio subtype code to a label through switchToGetLocalNetworkType, then
 * refines some labels using the operator label that getOperationInfo derives from the IMSI prefix.
 * The methods keep no state and query system services on each call.
 */
package com.evrerel.http.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

	/**
	 * Check the given context to see if any of the available networks are connected
	 *
	 * @param context
	 *            Application context, should not be NULL.
	 * @return True if a connection is available, or false if the context is unable to be used.
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Stays false when the connectivity service or its network list is unavailable.
		boolean result = false;
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Stops at the first network in the CONNECTED state; networks that are only
					// connecting do not count here.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						result = true;
						break;
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Method to detect the current network type
	 */
	public static String getCurrentNetworkType(Context mContext){
		String network_type = "UNKNOWN";
	
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			// Unlike isNetworkAvailable, a network that is still connecting counts here as well as
			// a connected one.
			if (mNetworkInfo.isConnectedOrConnecting()) {
				//wifi
				if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					network_type = "WIFI";
				} 
				//"2G" or 3G
				else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					// Subtype codes the switch does not list fall back to the platform's subtype
					// name for the active network.
					int currentType = mConnectivityManager.getActiveNetworkInfo().getSubtype();
					String res = switchToGetLocalNetworkType(currentType, mContext);
					// Operator labels carry a numbered suffix such as "(00)", so the checks below
					// use contains rather than equality.
					String operation = NetworkUtil.getOperationInfo(mContext);
					
					if (res.equalsIgnoreCase("1xRTT")) {
						res = "CDMA 1x";
					}
					else if (res.equalsIgnoreCase("CDMA")) {
						res = "CDMA";
					}
					else if (res.equalsIgnoreCase("EDGE")) {
						res = "EDGE";
					}
					else if (res.equalsIgnoreCase("eHRPD")) {
						res = "eHRPD";
					}
					else if (res.equalsIgnoreCase("EVDO rev. 0")) {
						res = "CDMA EVDO 0";
					}
					else if (res.equalsIgnoreCase("EVDO rev. A")) {
						res = "CDMA EVDO A";
					}
					else if (res.equalsIgnoreCase("EVDO rev. B")) {
						res = "CDMA EVDO B";
					}
					else if (res.equalsIgnoreCase("GPRS")) {
						res = "GPRS";
					}
					else if (res.equalsIgnoreCase("HSDPA")) {
						// Labels from the 46001, 46006 and 41004 prefixes share the second branch.
						// Labels from 46003 and 46005, from 46020, and "N/A" keep the raw label.
						if (operation.contains("CMCC")) {
							res = "TD-SCDMA HSDPA";
						}
						else if (operation.contains("CUCC") || operation.contains("CMPAK")) {
							res = "WCDMA HSDPA";
						}
						else if (operation.contains("CTCC")) {
							
						}
					}
					else if (res.equalsIgnoreCase("HSPA")) {
						if (operation.contains("CMCC")) {
							res = "TD-SCDMA HSPA";
						}
						else if (operation.contains("CUCC") || operation.contains("CMPAK")) {
							res = "WCDMA HSPA";
						}
						else if (operation.contains("CTCC")) {
							
						}
					}
					else if (res.equalsIgnoreCase("HSPA+")) {
						if (operation.contains("CMCC")) {
							res = "TD-SCDMA HSDPA";
						}
						else if (operation.contains("CUCC") || operation.contains("CMPAK")) {
							res = "WCDMA HSPA+";
						}
						else if (operation.contains("CTCC")) {
							
						}
					}
					else if (res.equalsIgnoreCase("HSUPA")) {
						if (operation.contains("CMCC")) {
							res = "TD-SCDMA HSUPA";
						}
						else if (operation.contains("CUCC") || operation.contains("CMPAK")) {
							res = "WCDMA HSUPA";
						}
						else if (operation.contains("CTCC")) {
							
						}
					}
					else if (res.equalsIgnoreCase("LTE")) {
						// Example: an LTE subtype with an IMSI starting 46000 gives the operator
						// label "CMCC(00)" and the result "TD-LTE"; an IMSI starting 46003 gives
						// "FDD-LTE".
						if (operation.contains("CMCC")) {
							res = "TD-LTE";
						}
						else if (operation.contains("CUCC") || operation.contains("CMPAK")) {
							res = "FDD-LTE";
						}
						else if (operation.contains("CTCC")) {
							res = "FDD-LTE";
						}
					}
					else if (res.equalsIgnoreCase("UMTS")) {
						if (operation.contains("CMCC")) {
							res = "TD-SCDMA";
						}
						else if (operation.contains("CUCC") || operation.contains("CMPAK")) {
							res = "WCDMA";
						}
						else if (operation.contains("CTCC")) {
							
						}
					}
					// Labels that no branch above matches, such as "iDen", "TD-SCDMA" or a
					// fallback subtype name, pass through unchanged.
					network_type = res;
				} 
				//other types
				else {
					// Any connection that is neither Wi-Fi nor mobile is reported as "UNKNOWN".
					network_type = "UNKNOWN";
				}
			} else {
				network_type = "UNKNOWN";
			}
		} else {
			network_type = "UNKNOWN";
		}
		
		return network_type;
	}
	/**
	 * Test to see which of the following subclasses represents your current network type.
	 */
	private static String switchToGetLocalNetworkType(int networkType,Context mContext) {
		// Maps a TelephonyManager subtype constant to the short labels that getCurrentNetworkType
		// compares against. Some of them, such as "1xRTT" and "EVDO rev. 0", are renamed there.
		String network_type;
		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				network_type = "eHRPD";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				network_type = "LTE";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:    //同时代表TD-SCDMA
				network_type = "UMTS";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA: 
				network_type = "CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				network_type = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA: 
				network_type = "HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				network_type = "EVDO rev. 0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				network_type = "EVDO rev. A";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				network_type = "EVDO rev. B";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				network_type ="GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:  
				network_type ="HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				network_type ="iDen";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				network_type ="HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				network_type ="1xRTT";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				network_type ="HSPA+";
				break;
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				network_type ="TD-SCDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				network_type = "UNKNOWN";
				break;
			default:
				// A code not listed above, such as a newer radio type, takes its name from the
				// active network's subtype name.
				network_type = getCurrentNetworkNoWifi(mContext);
				break;
		}
	
		return network_type;
	}
	
	public static String getCurrentNetworkNoWifi(Context context) {
		// Returns the active network's subtype name when it is connected or connecting, and
		// "UNKNOWN" otherwise.
		String network_type = null;
		
		NetworkInfo mNetworkInfo = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			if (mNetworkInfo.isConnectedOrConnecting()) {
				network_type = ((ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo().getSubtypeName();
				
			} else {
				network_type = "UNKNOWN";
			}
		} else {
			network_type = "UNKNOWN";
		}
		
		return network_type;
	}
	
	//return operation info
	public static String getOperationInfo(Context context) {
		// A null context yields "N/A" without asking for the telephony service.
		if (context == null) {
			return "N/A";
		}
		

		TelephonyManager telephoneManager = (TelephonyManager) context
		.getSystemService(Context.TELEPHONY_SERVICE);

		return getOperationInfo(telephoneManager);
	}
	
	// return operation info with number
	public static String getOperationInfo(TelephonyManager tm) {

		//get the operator information by the IMSI's MCC and MNC.
		String operationName = null;
		
		// The IMSI begins with a three-digit country code and a two-digit network code. Prefixes
		// starting 460 map to numbered group labels; for example, an IMSI starting "46001" gives
		// "CUCC(01)".
		String imsi = tm.getSubscriberId();
		if (null != imsi) {
			//CMCC
			// 中国移动
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
				operationName = "CMCC";
				// One of the three prefixes has already matched, so a numbered label always
				// replaces the plain group name set just above.
				if (imsi.startsWith("46000")) {
					operationName = "CMCC(00)";
				}
				if (imsi.startsWith("46002")) {
					operationName = "CMCC(02)";
				}
				if (imsi.startsWith("46007")) {
					operationName = "CMCC(07)";
				}
			}
			// UNICOM
			// 中国联通
			else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
				operationName = "CUCC";
				if (imsi.startsWith("46001")) {
					operationName = "CUCC(01)";
				}
				if (imsi.startsWith("46006")) {
					operationName = "CUCC(06)";
				}
			}
			// TELECOM
			// 中国电信
			else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
				operationName = "CTCC";
				if (imsi.startsWith("46003")) {
					operationName = "CTCC(03)";
				}
				if (imsi.startsWith("46005")) {
					operationName = "CTCC(05)";
				}
			}
			// 中国铁通
			else if (imsi.startsWith("46020")) {
				operationName = "--(20)";
			}
			else if(imsi.startsWith("41004")){
				// This is the only listed prefix outside 460. Through its contains checks,
				// getCurrentNetworkType treats it like the 46001 and 46006 labels.
				operationName = "ZONG CMPAK(04)";
			}
			else {
				operationName = "N/A";
			}
		}else {
			// A null IMSI gives "N/A", as does any prefix not listed above.
			operationName = "N/A";
		}

		return operationName;
	}
	
}
