/*
 * Pairs an address string with an int network type meant to be one of DIANXIN, WANGTONG, P2P or
 * ZONGHE (1 to 4). Neither the constructor nor the setter checks the range.
 */
package com.lorvaro.net;

public class FastNetModel {
    String ipaddress;
    private int netType;
    public static final int DIANXIN=1;
    public static final int WANGTONG=2;
    public static final int P2P=3;
    public static final int ZONGHE=4;

    /**
     * Leaves ipaddress null and netType 0, which matches none of the four constants.
     */
    public FastNetModel(){

    }
    public FastNetModel(String ipaddress,int type){
        this.ipaddress=ipaddress;
        this.netType=type;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public int getNetType() {
        return netType;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }
}
