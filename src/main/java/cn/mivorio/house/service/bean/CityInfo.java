/*
 * Holds a county and the city and province it belongs to, each as an id and a name; the ids are
 * ints here, while CityVillageInfo and HouseInfo keep theirs as strings.
 */
package cn.mivorio.house.service.bean;

/**
 * A county of the landlord's, with its city and province.
 */
public class CityInfo {
    private int provinceId;
    private String provinceName;
    private int cityId;
    private String cityName;
    private int countyId;
    private String countyName;

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public int getCountyId() {
        return countyId;
    }

    public String getCountyName() {
        return countyName;
    }
}
