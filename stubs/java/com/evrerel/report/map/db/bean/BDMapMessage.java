/*
 * Stand-in for the BDMapMessage bean of the maker's report-map library
 * (com.evrerel.report.map.db), which can't be had: a map message row; no field of it is read here.
 */
package com.evrerel.report.map.db.bean;

public class BDMapMessage {
}
