/*
 * Stand-in for UtilInterfaceMethod of the maker's monitor library (com.evrerel.monitorlibrary),
 * which can't be had: network, cell, signal and position readings over ConnectivityManager,
 * TelephonyManager and LocationManager. "N/A" where a reading isn't there.
 */
package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;

public class UtilInterfaceMethod {

	private static final String NA = "N/A";

	private Context context;
	private String languageCode;
	private TelephonyManager telephonyManager;

	public UtilInterfaceMethod(Context context, String languageCode) {
		this.context = context;
		this.languageCode = languageCode;
		this.telephonyManager = UtilsMethod.telephony(context);
	}

	/** The current network and its signal, e.g. "WIFI" or "LTE -95dBm". */
	public String GetNet1() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "zh".equals(languageCode) ? "无网络" : "no network";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		String name = info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getSubtypeName() : info.getTypeName();
		String signal = getSignal();
		return (name == null ? NA : name) + (NA.equals(signal) ? "" : " " + signal + "dBm");
	}

	/** Stops reading the radio. */
	public void removeSignal() {
		telephonyManager = null;
	}

	/** "cell1,lac1,cell2,lac2" of the first two registered cells, or null when there is none. */
	public String getCellInfo() {
		List<CellInfo> cells = UtilsMethod.registeredCells(context);
		if (cells.isEmpty()) {
			return null;
		}
		StringBuilder builder = new StringBuilder(cellAndArea(cells.get(0)));
		builder.append(",").append(cells.size() > 1 ? cellAndArea(cells.get(1)) : "--,--");
		return builder.toString();
	}

	private static String cellAndArea(CellInfo info) {
		if (info instanceof CellInfoLte) {
			CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
			return valid(id.getCi()) + "," + valid(id.getTac());
		}
		if (info instanceof CellInfoGsm) {
			CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
			return valid(id.getCid()) + "," + valid(id.getLac());
		}
		return "--,--";
	}

	private static String valid(int value) {
		return value == CellInfo.UNAVAILABLE ? "--" : String.valueOf(value);
	}

	public String getLTESnr() {
		return getSignalManager().getLTESignal().getLTE_SNR();
	}

	/** The strength of the first network's signal in dBm. */
	public String getSignal() {
		SignalStrength strength = signalStrength();
		if (strength == null || strength.getCellSignalStrengths().isEmpty()) {
			return NA;
		}
		return UtilsMethod.reading(strength.getCellSignalStrengths().get(0).getDbm());
	}

	public String getGsmSignal() {
		return getSignalManager().getGSMSignal().getGSM_RSSI();
	}

	public int getLatWith1E6() {
		Location fix = lastFix();
		return fix == null ? 0 : (int) (fix.getLatitude() * 1e6);
	}

	public int getLonWith1E6() {
		Location fix = lastFix();
		return fix == null ? 0 : (int) (fix.getLongitude() * 1e6);
	}

	private Location lastFix() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private SignalStrength signalStrength() {
		try {
			return telephonyManager == null ? null : telephonyManager.getSignalStrength();
		} catch (RuntimeException e) {
			return null;
		}
	}

	public SignalManager getSignalManager() {
		SignalManager manager = new SignalManager();
		SignalStrength strength = signalStrength();
		if (strength != null) {
			for (CellSignalStrength cell : strength.getCellSignalStrengths()) {
				if (cell instanceof CellSignalStrengthLte) {
					manager.lte.rsrp = UtilsMethod.reading(((CellSignalStrengthLte) cell).getRsrp());
					manager.lte.snr = UtilsMethod.reading(((CellSignalStrengthLte) cell).getRssnr());
				} else if (cell instanceof CellSignalStrengthGsm) {
					manager.gsm.rssi = UtilsMethod.reading(cell.getDbm());
				} else if (cell instanceof CellSignalStrengthWcdma) {
					manager.gsm.ecio = UtilsMethod.reading(((CellSignalStrengthWcdma) cell).getEcNo());
				}
			}
		}
		return manager;
	}

	public static class SignalManager {
		private LTESignal lte = new LTESignal();
		private GSMSignal gsm = new GSMSignal();

		public LTESignal getLTESignal() {
			return lte;
		}

		public GSMSignal getGSMSignal() {
			return gsm;
		}
	}

	public static class LTESignal {
		private String rsrp = NA, snr = NA;

		public String getLTE_RSRP() {
			return rsrp;
		}

		public String getLTE_SNR() {
			return snr;
		}
	}

	public static class GSMSignal {
		private String rssi = NA, ecio = NA;

		public String getGSM_RSSI() {
			return rssi;
		}

		public String getGSM_ECIO() {
			return ecio;
		}
	}
}
