/*
 * Wraps a SeekBar listener and forwards all three callbacks to it. Each callback has its own flag,
 * so a callback that re-enters itself while running is dropped once and its flag is cleared. Only
 * onStopTrackingTouch records the view through ViewTracker.trackView, so a drag is tracked once on
 * release rather than at every progress step. Only that callback catches and logs exceptions.
 */
package app.wrapper;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import app.tracking2.Logger;
import app.tracking2.ObjectUtils;

/**
 * seekbar的包装类,过滤同类事件,会出现反复的调用
 */
public class WrapperOnSeekBarChangeListener implements OnSeekBarChangeListener {

    public static final String TAG = "WrapperOnSeekBarChangeListener";
    /**
     * 代理对象
     */
    public final OnSeekBarChangeListener delegate;
    /**
     * onStopTrackingTouch 是否正在执行
     */
    public boolean stopInProgress = false;
    /**
     * onStartTrackingTouch 是否正在执行
     */
    public boolean startInProgress = false;
    /**
     * onProgressChanged 是否正在执行
     */
    public boolean progressInProgress = false;

    public WrapperOnSeekBarChangeListener(OnSeekBarChangeListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Because each callback has its own flag, a progress change fired from inside
        // onStartTrackingTouch is still delivered; only a progress change nested inside another
        // progress change is dropped.
        if (progressInProgress) {
            progressInProgress = false;
            return;
        }
        progressInProgress = true;
        if (ObjectUtils.isNotNull(delegate)) {
            delegate.onProgressChanged(seekBar, progress, fromUser);
        }
        progressInProgress = false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (startInProgress) {
            startInProgress = false;
            return;
        }
        startInProgress = true;
        if (ObjectUtils.isNotNull(delegate)) {
            delegate.onStartTrackingTouch(seekBar);
        }
        startInProgress = false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (stopInProgress) {
            stopInProgress = false;
            return;
        }
        stopInProgress = true;
        try {
            if (ObjectUtils.isNotNull(delegate)) {
                ViewTracker.trackView(seekBar);
                delegate.onStopTrackingTouch(seekBar);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "onStopTrackingTouch err", e);
        } finally {
            stopInProgress = false;
        }
    }
}
