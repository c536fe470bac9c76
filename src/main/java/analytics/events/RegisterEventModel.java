/*
 * Registration event holder with a registration method string, a result status string and the
 * inherited custom properties.
 */
package analytics.events;

import org.json.JSONObject;

/**
 * 注册公共参数
 */
public class RegisterEventModel extends BaseEventModel {

    /**
     * 注册方式
     */
    public String regType;
    /**
     * 注册结果
     */
    public String status;

    /**
     * Both strings stay null until set.
     */
    public RegisterEventModel() {
    }

    public String getRegType() {
        return regType;
    }

    public String getStatus() {
        return status;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Prints method and status only; custom properties are left out.
     */
    @Override
    public String toString() {
        return "SERegisterEventModel{" +
                "regType='" + regType + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    /**
     * Stores both strings unchanged and routes customProperties through the inherited setter.
     */
    public RegisterEventModel(String regType, String status, JSONObject customProperties) {
        this.regType = regType;
        this.status = status;
        setCustomProperties(customProperties);
    }
}
