// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): the settings of
// a LocationClient (kept; the stand-in's fix does not depend on them).
package com.baidu.location;

public class LocationClientOption {

    String coorType = "gcj02";
    int scanSpan;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
