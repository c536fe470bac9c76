/*
 * Login event holder with a login type string, a result status string and the inherited custom
 * properties, filled by setters or the full constructor.
 */
package analytics.events;

import org.json.JSONObject;

/**
 * 登录事件公共类型
 */
public class LoginEventModel extends BaseEventModel {

    /**
     * 登录类型
     */
    public String loginType;
    /**
     * 登陆结果
     */
    public String status;

    public LoginEventModel() {
    }

    public String getLoginType() {
        return loginType;
    }

    public String getStatus() {
        return status;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Prints type and status only, without custom properties.
     */
    @Override
    public String toString() {
        return "SELoginEventModel{" +
                "loginType='" + loginType + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    /**
     * Both strings are stored as given, with no check on their values.
     */
    public LoginEventModel(String loginType, String status, JSONObject customProperties) {
        this.loginType = loginType;
        this.status = status;
        setCustomProperties(customProperties);
    }

}
