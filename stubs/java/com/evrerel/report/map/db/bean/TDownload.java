/*
 * Stand-in for the TDownload bean of the maker's report-map library (com.evrerel.report.map.db),
 * which can't be had: one download result shown on the map, stored by ReportMapCRUDUtil.
 */
package com.evrerel.report.map.db.bean;

public class TDownload {

	public String id, time, type, network, cityInfo, streetInfo;
	public double lat, lon;
	public String lte_rsrp, lte_sinr, lte_ta, lte_pci;
	public String tdscdma_rscp, tdscdma_ci, tdscdma_nodeBnumber;
	public String gsm_rxlev, gsm_ci, gsm_lac, gsm_cid;
	public String fileSize, webAddress, speed_avg, speed_max, delay_avg, successRate;

	public void setId(String id) { this.id = id; }
	public void setTime(String time) { this.time = time; }
	public void setType(String type) { this.type = type; }
	public void setLat(double lat) { this.lat = lat; }
	public void setLon(double lon) { this.lon = lon; }
	public void setNetwork(String network) { this.network = network; }
	public void setCityInfo(String cityInfo) { this.cityInfo = cityInfo; }
	public void setStreetInfo(String streetInfo) { this.streetInfo = streetInfo; }
	public void setLte_rsrp(String lte_rsrp) { this.lte_rsrp = lte_rsrp; }
	public void setLte_sinr(String lte_sinr) { this.lte_sinr = lte_sinr; }
	public void setLte_ta(String lte_ta) { this.lte_ta = lte_ta; }
	public void setLte_pci(String lte_pci) { this.lte_pci = lte_pci; }
	public void setTdscdma_rscp(String tdscdma_rscp) { this.tdscdma_rscp = tdscdma_rscp; }
	public void setTdscdma_ci(String tdscdma_ci) { this.tdscdma_ci = tdscdma_ci; }
	public void setTdscdma_nodeBnumber(String tdscdma_nodeBnumber) { this.tdscdma_nodeBnumber = tdscdma_nodeBnumber; }
	public void setGsm_rxlev(String gsm_rxlev) { this.gsm_rxlev = gsm_rxlev; }
	public void setGsm_ci(String gsm_ci) { this.gsm_ci = gsm_ci; }
	public void setGsm_lac(String gsm_lac) { this.gsm_lac = gsm_lac; }
	public void setGsm_cid(String gsm_cid) { this.gsm_cid = gsm_cid; }
	public void setFileSize(String fileSize) { this.fileSize = fileSize; }
	public void setWebAddress(String webAddress) { this.webAddress = webAddress; }
	public void setSpeed_avg(String speed_avg) { this.speed_avg = speed_avg; }
	public void setSpeed_max(String speed_max) { this.speed_max = speed_max; }
	public void setDelay_avg(String delay_avg) { this.delay_avg = delay_avg; }
	public void setSuccessRate(String successRate) { this.successRate = successRate; }
}
