package cn.mivorio.house.service.bean;

/**
 * One row of a device's start-up log: a card task and its state.
 */
public class CardOperateInfo {
    private String createTime;
    private String cardNo;
    private String task;
    private String status;

    public String getCreateTime() {
        return createTime;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getTask() {
        return task;
    }

    public String getStatus() {
        return status;
    }
}
