/*
 * Wraps an ExpandableListView group-click listener so that each click is first recorded through
 * ViewTracker.trackView and then passed to the wrapped listener, whose return value is handed
 * back. The inProgress flag drops a click that arrives while another is still being handled. Any
 * exception from tracking or from the delegate is logged and swallowed.
 */
package app.wrapper;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;

import app.tracking2.Logger;
import app.tracking2.ObjectUtils;

/**
 * 列表属性中设定分组的监听事件,点击事件包装类
 */
public class WrapperOnGroupClickListener implements OnGroupClickListener {

    public static final String TAG = "WrapperOnGroupClickListener";
    /**
     * 代理对象
     */
    public final OnGroupClickListener delegate;
    public boolean inProgress = false;

    public WrapperOnGroupClickListener(OnGroupClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (inProgress) {
            //拦截异步事件,重复执行
            inProgress = false;
            return false;
        }
        boolean isHandled = false;
        inProgress = true;
        try {
            if (ObjectUtils.isNotNull(delegate)) {
                //代理对象执行
                ViewTracker.trackView(parent);
                // isHandled stays false if the delegate is null or anything in the try throws, so
                // the list then falls back to its own expand or collapse handling.
                isHandled = delegate.onGroupClick(parent, v, groupPosition, id);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "onGroupClick err", e);
        } finally {
            inProgress = false;
        }
        return isHandled;
    }
}
