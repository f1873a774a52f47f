package com.evlerex.testinternetspeed;

/**
 * One card of the data-usage list: the day and its Wi-Fi, mobile and total sizes as shown.
 */
public class Information {
    public String date;
    public String wifi;
    public String mobile;
    public String total;
}
