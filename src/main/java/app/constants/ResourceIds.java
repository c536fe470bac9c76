/*
 * Groups integer resource identifiers by kind in nested classes; each is a non-final static field
 * set by its class's static initializer on first load.
 */
package app.constants;

/**
 * 资源ID常量类 - 定义与Android资源相关的ID
 * 使用嵌套类按资源类型组织常量
 */
public final class ResourceIds {
    
    /**
     * 布局资源ID常量
     */
    public static final class LayoutIds {
        // 布局资源ID
        public static int layoutResource;
        
        static {
            layoutResource = 2131689639;
        }
    }
    
    /**
     * 样式资源ID常量
     */
    public static final class StyleIds {
        // 样式资源ID
        public static int styleResource;
        
        static {
            styleResource = 2131820549;
        }
    }
}
