/*
 * Passes seek bar changes to a two-argument callback: drags report the progress with false, and
 * releasing reports the final progress with true.
 */
package unnamed;

import android.widget.SeekBar;

import kotlin.jvm.functions.Function2;

public final class ProgressListener implements SeekBar.OnSeekBarChangeListener {
    public final Function2 callback;

    public ProgressListener(Function2 callback) {
        this.callback = callback;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // getClass() serves as a null check on the seek bar.
        seekBar.getClass();
        // Changes set from code are ignored; only user moves are forwarded while dragging.
        if (fromUser) {
            Integer i = progress;
            Boolean b = Boolean.FALSE;
            this.callback.invoke(i, b);
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        seekBar.getClass();
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        seekBar.getClass();
        Integer i = seekBar.getProgress();
        Boolean b = Boolean.TRUE;
        // The true flag marks this as the final value of the gesture.
        this.callback.invoke(i, b);
    }
}
