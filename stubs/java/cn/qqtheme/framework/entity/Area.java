/*
 * Stand-in for AndroidPicker's area entity (cn.qqtheme.framework.entity): an area id and name,
 * filled by fastjson from assets/local_config/city.json.
 */
package cn.qqtheme.framework.entity;

import java.io.Serializable;

public class Area implements Serializable {
    private String areaId;
    private String areaName;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
