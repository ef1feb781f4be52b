package cn.mivorio.house.service.bean;

/**
 * A landlord whom the worker may act for.
 */
public class AccountIDInfo {
    private String ownerId;
    private String realname;
    private String mobile;

    public String getOwnerId() {
        return ownerId;
    }

    public String getRealname() {
        return realname;
    }

    public String getMobile() {
        return mobile;
    }
}
