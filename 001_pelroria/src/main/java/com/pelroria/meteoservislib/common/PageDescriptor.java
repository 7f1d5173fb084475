package com.pelroria.meteoservislib.common;

/**
 * Describes one data source: its texts and id, the user's switches (auto update, shown in the app,
 * shown in widgets) and where it stands: settings restored, a request queued or running.
 * The page list (app.pages) holds these, and the data configuration screen edits them.
 */
public final class PageDescriptor {
	private String title;
	private String description;
	private String copyright;
	/**
	 * Matches the owning source's getId(); the forecast source passes 1.
	 */
	private int situationId;
	// auto update; stored by Situation.saveEnabled and in the page descriptor string
	private volatile Boolean enabled;
	// shown in the app; stored in the page descriptor string
	private volatile Boolean visible;
	/**
	 * Starts off; only setShowInWidget turns it on. The volatile fields let a write on one thread,
	 * such as the data store's worker, be seen by readers on others.
	 */
	private volatile boolean showInWidget;
	// pending and loading are set by the request pipeline; loaded once the page list restores the
	// stored settings (MeteoservisApplication.loadPages) and again when a request ends.
	private volatile boolean pending;
	private volatile boolean loading;
	private volatile boolean loaded;

	/**
	 * visible is the source's availability, the default of "shown in the app"; auto update starts
	 * on, as Situation's stored switch does.
	 */
	public PageDescriptor(String title, String description, String copyright, int situationId,
			boolean pending, boolean loading, boolean loaded, boolean visible) {
		this.title = title;
		this.description = description;
		this.copyright = copyright;
		this.situationId = situationId;
		this.pending = pending;
		this.loading = loading;
		this.loaded = loaded;
		this.visible = Boolean.valueOf(visible);
		this.enabled = Boolean.TRUE;
		this.showInWidget = false;
	}

	public final String getTitle() {
		return title;
	}

	public final String getDescription() {
		return description;
	}

	public final String getCopyright() {
		return copyright;
	}

	public final int getSituationId() {
		return situationId;
	}

	/**
	 * Never null: the constructor and setEnabled always store a Boolean.
	 */
	public final Boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = Boolean.valueOf(enabled);
	}

	/**
	 * Never null, for the same reason as isEnabled.
	 */
	public final Boolean isVisible() {
		return visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = Boolean.valueOf(visible);
	}

	public final boolean isShowInWidget() {
		return showInWidget;
	}

	public final void setShowInWidget(boolean showInWidget) {
		this.showInWidget = showInWidget;
	}

	/**
	 * True while a request for this source waits in the data store's queue.
	 */
	public final boolean isPending() {
		return pending;
	}

	public final void setPending(boolean pending) {
		this.pending = pending;
	}

	/**
	 * True while the data store runs a request for this source.
	 */
	public final boolean isLoading() {
		return loading;
	}

	public final void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * True once the source's stored settings are restored or a request for it has run to its end.
	 */
	public final boolean isLoaded() {
		return loaded;
	}

	public final void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
