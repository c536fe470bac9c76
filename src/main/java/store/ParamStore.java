package store;

import java.util.List;

import model.ConfigParam;
import remoteconfig.db.DbManager;

/**
 * Stores the params of a remote-config reply in the database, one row per name.
 */
public class ParamStore {
    public static final ParamStore INSTANCE = new ParamStore();

    public static ParamStore getInstance() {
        return INSTANCE;
    }

    public void storeParams(List<ConfigParam> params) {
        if (params == null) {
            return;
        }
        for (ConfigParam param : params) {
            if (param != null) {
                DbManager.getInstance().saveRemoteConfig(param);
            }
        }
    }
}
