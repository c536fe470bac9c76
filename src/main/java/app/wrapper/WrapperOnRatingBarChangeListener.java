/*
 * Wraps a RatingBar change listener: each rating change is recorded through ViewTracker.trackView
 * and then forwarded unchanged to the wrapped listener. inProgress drops a change that arrives
 * while another is still running. The finally block clears the flag, so the next change goes
 * through even after an exception, which is only logged.
 */
package app.wrapper;

import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;

import app.tracking2.Logger;
import app.tracking2.ObjectUtils;

/**
 * 星级评分条属性中,点击事件包装类
 */
public class WrapperOnRatingBarChangeListener implements OnRatingBarChangeListener {

    public static final String TAG = "WrapperOnRatingBarChangeListener";
    /**
     * 代理对象
     */
    public final OnRatingBarChangeListener delegate;
    public boolean inProgress = false;

    public WrapperOnRatingBarChangeListener(OnRatingBarChangeListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (inProgress) {
            //拦截异步事件,重复执行
            inProgress = false;
            return;
        }
        inProgress = true;
        try {
            if (ObjectUtils.isNotNull(delegate)) {
                //代理对象执行
                ViewTracker.trackView(ratingBar);
                delegate.onRatingChanged(ratingBar, rating, fromUser);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "onRatingChanged err", e);
        } finally {
            inProgress = false;
        }
    }
}
