package cn.mivorio.house.service.bean;

/**
 * One row of a device's consumption log, or of a meter's consumption records.
 */
public class OperateBillInfo {
    private String createTime;
    private String money;
    private String power;
    private String payWay;
    private String status;

    public String getCreateTime() {
        return createTime;
    }

    public String getMoney() {
        return money;
    }

    public String getPower() {
        return power;
    }

    public String getPayWay() {
        return payWay;
    }

    public String getStatus() {
        return status;
    }
}
