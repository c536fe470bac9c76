/*
 * Supplies the anonymous user ID. It is loaded from shared preferences, or on first use derived
 * from the Android ID or a random UUID and persisted together with its type. getDistinctId calls
 * loadDistinctId lazily, but only once SdkCore reports it is initialized.
 */
package app.tracking3;

import android.text.TextUtils;

import app.tracking2.Logger;
import app.tracking2.SharedPrefManager;

import java.util.UUID;

/**
 * DistinctID生成管理器
 * 负责生成和管理用户的匿名身份标识
 */
public class DistinctIdManager {
    
    // ID类型：基于 Android ID 的ID
    public static final int TYPE_CACHED = 1001;
    
    // ID类型：新生成的ID
    public static final int TYPE_GENERATED = 1002;
    
    // 当前使用的分布式ID
    public String distinctId;
    
    // 分布式ID类型
    public int idType;
    
    /**
     * 生成分布式ID
     * 优先使用Android ID，如果无法获取则生成UUID
     */
    public final void generateId() {
        DeviceInfoManager idProvider = SdkCore.getInstance().getIdProvider();
        String id = idProvider.getAndroidId(SdkCore.getInstance().getAppContext());
        
        if (TextUtils.isEmpty(id)) {
            idType = TYPE_GENERATED;
            // Fallback when the Android ID is withheld or unavailable: the 36-character UUID
            // string followed directly by the current epoch milliseconds.
            id = UUID.randomUUID().toString() + System.currentTimeMillis();
        } else {
            idType = TYPE_CACHED;
        }
        distinctId = id;
    }
    
    /**
     * 获取分布式ID
     * 如果ID不存在且SDK已初始化，会自动生成
     * 
     * @return 分布式ID字符串
     */
    public String getDistinctId() {
        if (!TextUtils.isEmpty(distinctId)) {
            return distinctId;
        }
        
        if (SdkCore.getInstance().isInitialized()) {
            Logger.debug("DistinctIDManager", "getDistinctID() distinctID is empty, init() invoked");
            loadDistinctId();
            return distinctId;
        }
        Logger.debug("DistinctIDManager", "getDistinctID() distinctID is empty, but sdk init not success");
        return "";
    }
    
    /**
     * 获取分布式ID类型
     * 
     * @return ID类型：TYPE_CACHED或TYPE_GENERATED
     */
    public int getIdType() {
        return idType;
    }

    /**
     * 初始化分布式ID
     * 从存储中读取，如果不存在则生成新ID
     */
    public void loadDistinctId() {
        distinctId = SharedPrefManager.getInstance().getString("distinct_id", "");
        // The stored type defaults to -1 when absent. It is rewritten only when a new ID is
        // generated, so an existing ID keeps whatever type was saved with it.
        idType = SharedPrefManager.getInstance().getInt("distinct_id_type", -1);
        
        if (TextUtils.isEmpty(distinctId)) {
            generateId();
            // 保存新生成的ID
            SharedPrefManager.getInstance().putString("distinct_id", distinctId != null ? distinctId : "");
            SharedPrefManager.getInstance().putInt("distinct_id_type", idType);
        }
    }
}
