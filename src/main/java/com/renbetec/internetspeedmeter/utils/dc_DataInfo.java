/*
 * Plain holder for mobile, wifi and total usage strings plus a date.
 */
package com.renbetec.internetspeedmeter.utils;

public class dc_DataInfo {
 public String mobile,wifi,total;
 public String date;
}
