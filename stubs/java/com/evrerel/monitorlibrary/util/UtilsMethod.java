/*
 * Stand-in for UtilsMethod of the maker's monitor library (com.evrerel.monitorlibrary), which
 * can't be had. Only the members this plug-in calls, each read from Android's own services.
 */
package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

public class UtilsMethod {

	public static final DecimalFormat decFormat = new DecimalFormat("0.00");
	public static final SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static String getSimpleDateFormat3(long time) {
		return new SimpleDateFormat("HH:mm:ss").format(new Date(time));
	}

	public static String getSimpleDateFormat7(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** The first non-loopback IPv4 address of this device's interfaces, or "--". */
	public static String getLocalIP() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "--";
	}

	/** Asks the cloud server (host[:port]) at /ip which address it sees this device at. */
	public static String getExternalIP(String cloudServer) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + cloudServer + "/ip").openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			try {
				if (conn.getResponseCode() == 200) {
					InputStream in = conn.getInputStream();
					Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
					String ip = scanner.hasNext() ? scanner.next().trim() : "";
					if (ip.length() > 0) {
						return ip;
					}
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
		}
		return "--";
	}

	public static String getCurrentAPN(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.getExtraInfo() != null) {
			return info.getExtraInfo();
		}
		return "--";
	}

	public static String getIMSI(Context context) {
		try {
			String imsi = telephony(context).getSubscriberId();
			if (imsi != null) {
				return imsi;
			}
		} catch (Exception e) {
		}
		return "N/A";
	}

	/** The MNC, the two digits after the three-digit MCC, or fallback when the IMSI has none. */
	public static String getMNCByIMSI(String imsi, String fallback) {
		if (imsi != null && imsi.length() >= 5 && imsi.substring(0, 5).matches("\\d{5}")) {
			return imsi.substring(3, 5);
		}
		return fallback;
	}

	/** The standards of the data and the voice network; "" where there is none. */
	public static String[] getNetWorkArray(Context context) {
		String data = "", voice = "";
		try {
			TelephonyManager tm = telephony(context);
			data = typeName(tm.getDataNetworkType());
			voice = typeName(tm.getVoiceNetworkType());
		} catch (Exception e) {
		}
		return new String[] { data, voice };
	}

	static String typeName(int type) {
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
		case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
		case TelephonyManager.NETWORK_TYPE_GSM: return "GSM";
		case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
		case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
		case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
		case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
		case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPA+";
		case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
		case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDO";
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA: return "TD-SCDMA";
		case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
		case TelephonyManager.NETWORK_TYPE_NR: return "NR";
		default: return "";
		}
	}

	public static String getTac(Context context) {
		CellIdentityLte lte = lteCell(context);
		return lte == null ? "N/A" : reading(lte.getTac());
	}

	public static String getPci(Context context) {
		CellIdentityLte lte = lteCell(context);
		return lte == null ? "N/A" : reading(lte.getPci());
	}

	public static String getLac(Context context) {
		CellIdentityGsm gsm = gsmCell(context);
		return gsm == null ? "N/A" : reading(gsm.getLac());
	}

	public static String getCid(Context context) {
		CellIdentityGsm gsm = gsmCell(context);
		return gsm == null ? "N/A" : reading(gsm.getCid());
	}

	/** "N/A" for a value the radio doesn't give. */
	static String reading(int value) {
		return value == CellInfo.UNAVAILABLE ? "N/A" : String.valueOf(value);
	}

	static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The cells the device is registered on; empty when it can't tell. */
	static List<CellInfo> registeredCells(Context context) {
		List<CellInfo> registered = new ArrayList<CellInfo>();
		try {
			List<CellInfo> all = telephony(context).getAllCellInfo();
			if (all != null) {
				for (CellInfo info : all) {
					if (info.isRegistered()) {
						registered.add(info);
					}
				}
			}
		} catch (Exception e) {
		}
		return registered;
	}

	private static CellIdentityLte lteCell(Context context) {
		for (CellInfo info : registeredCells(context)) {
			if (info instanceof CellInfoLte) {
				return ((CellInfoLte) info).getCellIdentity();
			}
		}
		return null;
	}

	private static CellIdentityGsm gsmCell(Context context) {
		for (CellInfo info : registeredCells(context)) {
			if (info instanceof CellInfoGsm) {
				return ((CellInfoGsm) info).getCellIdentity();
			}
		}
		return null;
	}
}
