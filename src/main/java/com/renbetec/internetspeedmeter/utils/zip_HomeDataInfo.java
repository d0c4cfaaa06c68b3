/*
 * Holds dated mobile, wifi and total usage strings alongside a package-private Context.
 */
package com.renbetec.internetspeedmeter.utils;

import android.content.Context;

public class zip_HomeDataInfo {
    public String date;
    public String mobile;
    public String wifi;
    public String total;
    Context context;
}
