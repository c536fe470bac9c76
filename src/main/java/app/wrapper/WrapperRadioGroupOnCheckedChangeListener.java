/*
 * Wraps a RadioGroup checked-change listener: each change of the checked button is recorded
 * through ViewTracker.trackView on the whole group, then forwarded with the same checkedId.
 * inProgress drops a change raised while one is still being handled, for instance when the
 * delegate checks another button. Exceptions are logged rather than rethrown.
 */
package app.wrapper;

import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import app.tracking2.Logger;
import app.tracking2.ObjectUtils;

/**
 * 单选组件被选中时的监听器
 */
public class WrapperRadioGroupOnCheckedChangeListener implements OnCheckedChangeListener {

    public static final String TAG = "WrapperRadioGroupOnCheckedChangeListener";
    /**
     * 代理对象
     */
    public final OnCheckedChangeListener delegate;
    public boolean inProgress = false;

    public WrapperRadioGroupOnCheckedChangeListener(OnCheckedChangeListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, int checkedId) {
        if (inProgress) {
            //拦截异步事件,重复执行
            inProgress = false;
            return;
        }
        inProgress = true;
        try {
            if (ObjectUtils.isNotNull(delegate)) {
                //代理对象执行
                ViewTracker.trackView(group);
                delegate.onCheckedChanged(group, checkedId);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "onCheckedChanged err", e);
        } finally {
            inProgress = false;
        }
    }
}
