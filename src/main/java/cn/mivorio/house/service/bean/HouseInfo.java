/*
 * Holds a house with its village, the province, city and county it lies in, and its rooms. It is
 * Serializable, so it can be put whole into an Intent extra; for a house with rooms that also
 * needs RoomInfo to be Serializable.
 */
package cn.mivorio.house.service.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A house in a village, with its rooms.
 */
public class HouseInfo implements Serializable {
    /**
     * Fixed at 1, so serialized houses stay readable by later builds as long as field changes stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String villageId;
    private String villageName;
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String countyId;
    private String countyName;
    /**
     * type, name and houseName are separate strings with their own setters; nothing here derives
     * one from another.
     */
    private String type;
    private String name;
    private String houseName;
    /**
     * remark and roomList have getters but no setters, so code outside this class cannot change
     * them through it.
     */
    private String remark;
    private List<RoomInfo> roomList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVillageId() {
        return villageId;
    }

    public void setVillageId(String villageId) {
        this.villageId = villageId;
    }

    public String getVillageName() {
        return villageName;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountyId() {
        return countyId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Returns the held list itself, so a caller's changes to it change this house's rooms.
     */
    public List<RoomInfo> getRoomList() {
        return roomList;
    }
}
