/*
 * Holds a village with its province, city and county as id and name pairs, plus a ready-made
 * cityCounty text; every field has a getter and setter, and all are strings, ids included.
 */
package cn.mivorio.house.service.bean;

/**
 * A village with the city and county it lies in.
 */
public class CityVillageInfo {
    /**
     * A string id, unlike CityInfo's int ids; compared as text, "7" and "07" differ.
     */
    private String id;
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String countyId;
    private String countyName;
    private String villageName;
    /**
     * Stored on its own and never derived from cityName and countyName, so setting those leaves it
     * unchanged; CityVillageAdapter shows it as the row's detail line.
     */
    private String cityCounty;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getVillageName() {
        return villageName;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    public String getCityCounty() {
        return cityCounty;
    }

    public void setCityCounty(String cityCounty) {
        this.cityCounty = cityCounty;
    }
}
