package cn.mivorio.house.service.bean;

import java.io.Serializable;

/**
 * A tenant living in a room.
 */
public class TenantListInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String realname;

    public String getRealname() {
        return realname;
    }
}
