/*
 * Holds the signed-in user's profile fields as strings, with getters only; MineFragment builds one
 * with Gson and copies realname and avatar into MyStaticData.
 */
package cn.mivorio.house.service.bean;

/**
 * The signed-in user's profile, as userManage/getUserInfo gives it.
 */
public class UserInfo {
    private String username;
    private String realname;
    /**
     * Gson fills fields by their names, so this one is set only from a JSON key spelled grender.
     */
    private String grender;
    private String qq;
    private String email;
    private String idNumber;
    private String avatar;
    private String mobile;

    public String getUsername() {
        return username;
    }

    public String getRealname() {
        return realname;
    }

    public String getGrender() {
        return grender;
    }

    public String getQq() {
        return qq;
    }

    public String getEmail() {
        return email;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMobile() {
        return mobile;
    }
}
