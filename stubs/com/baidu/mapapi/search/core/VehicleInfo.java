// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.core.VehicleInfo): the bus or subway
// line of a transit step (the stand-in's transit routes have none: their one step is a walk).
package com.baidu.mapapi.search.core;

public class VehicleInfo {

    private final int passStationNum;

    public VehicleInfo(int passStationNum) {
        this.passStationNum = passStationNum;
    }

    public int getPassStationNum() {
        return passStationNum;
    }
}
