package model;

/**
 * One remote-config parameter: from the server's "params", the database rows or the app's
 * defaults.
 */
public class ConfigParam {
    public String name;
    public Object value;
    /** 1 group, 2 experiment. */
    public int type;
    /** 2 from the server. */
    public int source;
    public int dataStatus;
    public int status;
    public int from;
    public String subjectName;
    public String subjectValue;
    public String groupId;
    public String entityId;

    @Override
    public String toString() {
        return "ConfigParam{name=" + name + ", value=" + value + ", type=" + type + ", source=" + source
                + ", groupId=" + groupId + ", entityId=" + entityId + "}";
    }
}
