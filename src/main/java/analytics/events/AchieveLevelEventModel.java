/*
 * Level-clear event. The nested builder puts the stage number into a JSON object through the
 * inherited put helpers, and build hands that same object, plus any custom properties, to the
 * model constructor. The model keeps the object by reference, so writes made through the builder
 * after build also show up in the built model.
 */
package analytics.events;

import org.json.JSONObject;

/**
 * 通关事件类型(游戏,部分游戏有关卡)
 */
public class AchieveLevelEventModel extends BaseEventModel {

    /**
     * 通关事件属性
     */
    public final JSONObject properties;

    public AchieveLevelEventModel(JSONObject properties, JSONObject customProperties) {
        this.properties = properties;
        setCustomProperties(customProperties);
    }

    public JSONObject getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "SEAppAchieveLevelModel{" +
                "properties=" + properties +
                "customProperties=" + getCustomProperties() +
                "}";
    }

    /**
     * 通关事件属性构造器
     */
    public static final class AchieveLevelEventBuilder extends PropertiesBuilder<AchieveLevelEventModel> {


        public JSONObject customProperties;

        public AchieveLevelEventBuilder() {
            super(new JSONObject());
        }

        @Override
        public AchieveLevelEventModel build() {

            // customProperties stays null unless setCustomProperties was called before build.
            return new AchieveLevelEventModel(getProperties(), customProperties);
        }

        public AchieveLevelEventBuilder setCustomProperties(JSONObject customProperties) {
            this.customProperties = customProperties;
            return this;
        }

        public AchieveLevelEventBuilder setStageNumber(int stageNumber) {
            putInt("_stage_number", stageNumber);
            return this;
        }

    }

}
