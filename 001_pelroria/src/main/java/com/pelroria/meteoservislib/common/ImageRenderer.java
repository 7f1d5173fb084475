package com.pelroria.meteoservislib.common;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelroria.meteoservislib.model.RadarOverlay;
import com.pelroria.meteoservislite.R;

/**
 * Control panel of the image screens: a play/stop and a download/cancel button calling the screen's
 * RadarControl methods, a seek bar over the overlay's frames (the oldest on the left) and a label
 * with the time of the frame shown. The state is kept here and put on the views on the UI thread,
 * so the calls may come from any thread.
 */
public final class ImageRenderer implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private final Activity activity;
	private final RadarControl control;
	private final RadarOverlay overlay;
	private Button playButton;
	private Button downloadButton;
	private SeekBar frameSeekBar;
	private TextView frameTimeView;
	/**
	 * Each is made once and reused; runOnUiThread runs it at once on the UI thread and posts it
	 * from any other.
	 */
	private final Runnable buttonsUpdater = new RendererUpdateTask(this, false);
	private final Runnable infoUpdater = new RendererUpdateTask(this, true);

	// false when the screen has no data to show; every control stays off then
	private boolean dataAvailable = true;
	// off while a download or a playback runs
	private boolean controlsEnabled = true;
	// a download runs: the download button offers cancel
	private boolean busy = false;
	// a playback runs: the play button offers stop and the seek bar follows the playback
	private boolean playing = false;
	/**
	 * Changed only by enableSeekBar and disableSeekBar; the bar is on only when this,
	 * controlsEnabled and dataAvailable are all true.
	 */
	private boolean seekBarEnabled = true;
	// seek bar position of the frame the playback shows
	private int playPosition = 0;

	/**
	 * The activity must implement RadarControl and hold the panel's views; the overlay may be null,
	 * which leaves the panel without frames.
	 */
	public ImageRenderer(Activity activity, RadarOverlay overlay) {
		this.activity = activity;
		this.control = (RadarControl) activity;
		this.overlay = overlay;
		bindViews();
	}

	/**
	 * Finds the panel's views in the activity's layout; called again whenever the layout is set
	 * anew. The callers then refresh the info and the buttons.
	 */
	public final void bindViews() {
		// A missing view fails with a NullPointerException at the listener calls below.
		playButton = (Button) activity.findViewById(R.id.btnPlay);
		downloadButton = (Button) activity.findViewById(R.id.btnDownload);
		frameSeekBar = (SeekBar) activity.findViewById(R.id.sbFrame);
		frameTimeView = (TextView) activity.findViewById(R.id.tvFrameTime);
		playButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		frameSeekBar.setOnSeekBarChangeListener(this);
	}

	public final void setDataAvailable(boolean available) {
		dataAvailable = available;
		refreshButtons();
	}

	/**
	 * A download runs: the download button turns into cancel.
	 */
	public final void showProgress() {
		busy = true;
		refreshButtons();
	}

	public final void hideProgress() {
		busy = false;
		refreshButtons();
	}

	/**
	 * Turns the buttons and the seek bar off, but a button offering stop or cancel.
	 */
	public final void disableControls() {
		controlsEnabled = false;
		refreshButtons();
	}

	public final void enableControls() {
		controlsEnabled = true;
		refreshButtons();
	}

	/**
	 * A playback starts: the play button turns into stop.
	 */
	public final void showStopButton() {
		playing = true;
		refreshButtons();
	}

	public final void showPlayButton() {
		playing = false;
		refreshButtons();
	}

	public final void disableSeekBar() {
		seekBarEnabled = false;
		refreshButtons();
	}

	public final void enableSeekBar() {
		seekBarEnabled = true;
		refreshButtons();
	}

	/**
	 * Told for each frame a playback shows: false for its first frame, the oldest, true for each
	 * next one, a step newer. The seek bar and the label follow.
	 */
	public final void setFrameChanged(boolean changed) {
		// Counts up without bound; applyInfo clamps it, so a playback longer than the frame list
		// stays on the newest frame.
		if (changed)
			playPosition++;
		else
			playPosition = 0;
		refreshInfo();
	}

	public final void refreshInfo() {
		activity.runOnUiThread(infoUpdater);
	}

	public final void refreshButtons() {
		activity.runOnUiThread(buttonsUpdater);
	}

	/**
	 * The overlay's frames or state changed.
	 */
	public final void refresh() {
		refreshInfo();
		refreshButtons();
	}

	// UI thread only
	final void applyButtons() {
		playButton.setText(playing ? R.string.lbl_stop : R.string.lbl_play);
		// Stop stays usable while controls are off, so a running playback can always be ended; no
		// data disables it regardless.
		playButton.setEnabled(dataAvailable && (playing || controlsEnabled));
		downloadButton.setText(busy ? R.string.lbl_cancel : R.string.lbl_download);
		// Likewise cancel stays usable during a download.
		downloadButton.setEnabled(dataAvailable && (busy || controlsEnabled));
		frameSeekBar.setEnabled(dataAvailable && controlsEnabled && seekBarEnabled);
	}

	// UI thread only; the seek bar's position p shows frame max - p, so frame 0, the newest, is on
	// the right
	final void applyInfo() {
		// Empty defaults let the clamping below handle a missing overlay like an empty one.
		String[] times = new String[0];
		int position = 0;
		if (overlay != null) {
			times = overlay.getFrameTimes(overlay.getFrameCount());
			// Example: 6 frames with current index 2 give position 3; during a playback
			// playPosition is used instead.
			position = playing ? playPosition : times.length - 1 - overlay.getCurrentIndex();
		}
		// Also covers no frames: length 0 makes this bound -1 and the next check lifts it back to
		// 0.
		if (position > times.length - 1)
			position = times.length - 1;
		if (position < 0)
			position = 0;
		frameSeekBar.setMax((times.length > 0) ? times.length - 1 : 0);
		frameSeekBar.setProgress(position);
		// With no frames the bar spans 0 to 0 and the label shows dashes instead of reading an
		// empty array.
		frameTimeView.setText((times.length > 0) ? times[position] : "--");
	}

	@Override
	public final void onClick(View v) {
		// Any other view is ignored; bindViews sets this listener only on the two buttons.
		if (v == playButton)
			control.toggleLoadTask();
		else if (v == downloadButton)
			control.stopOrLoad();
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// moves set by the panel itself are not selections
		if (fromUser && (overlay != null)) {
			// Inverted because the bar's right end is frame 0: with max 5, progress 5 selects
			// frame 0.
			overlay.selectFrame(seekBar.getMax() - progress);
			refreshInfo();
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
