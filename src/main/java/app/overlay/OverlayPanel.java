/*
 * Loads the window style settings for one layout code, binds the title bar and body views of a
 * WindowView, and applies colors, shadows, text sizes and icon sizes to them and to the metric
 * views in the binding holder. Sizes are looked up from dimension resources by the saved fontSize
 * code, so text, icons and window width scale together. applyStyle needs bindViews to have run
 * with a non-null window, and it needs binding to hold the view holder that matches layoutType.
 * The nested MetricBinder shows or hides metric rows separately, combining boolean preferences
 * with device-support flags from a metrics object whose type must match the layout code passed to
 * bind.
 */
package app.overlay;

import app.monitor.settings2.WindowSettings;
import app.monitor.settings.metric.BatteryMetrics;
import app.monitor.settings.metric.CpuMetrics;
import app.monitor.settings.metric.NetworkMetrics;
import app.monitor.settings.metric.StorageMetrics;
import app.monitor.settings.view.BatteryViews;
import app.monitor.settings.view.CpuViews;
import app.monitor.settings.view.MemoryViews;
import app.monitor.settings.view.NetworkViews;
import app.monitor.settings.view.StorageViews;
import app.monitor.settings.view.WindowViews;
import app.overlay.window.WindowView;
import app.monitor.settings.SettingsStore;
import app.sensor.BatterySettings;
import app.sensor.CpuSettings;
import app.sensor.GpuSettings;
import app.info.NetworkState;
import app.sensor.RamSettings;
import app.storage.StorageSettings;

import calravia.monitoredge.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class OverlayPanel {
	/**
	 * Title bar and body references that stay null until bindViews receives a non-null window;
	 * applyStyle dereferences them without checks.
	 */
	public final OverlayViews views = new OverlayViews();
	public Context context;
	public WindowSettings settings;
	public WindowView window;
	/**
	 * Colors and the icon flag read by applyStyle, loaded from the same store and layout code as
	 * settings.
	 */
	public WindowSettings.FloatStyle binder;
	public int layoutType;
	/**
	 * Per-layout view holder that applyStyle casts by layoutType: CpuViews for 981, WindowViews
	 * for 982, MemoryViews for 983, NetworkViews for 984, StorageViews for 985 and BatteryViews
	 * otherwise. Both constructors leave it null, so it must be set to the matching holder before
	 * styling.
	 */
	public Object binding;

	/**
	 * Derives the context from the window and builds a SettingsStore for the style and window
	 * settings; the views are bound at once, so applyStyle can follow as soon as binding is set.
	 */
	public OverlayPanel(WindowView windowView, int layoutType) {
		final Context context = windowView.getContext();
		final SettingsStore store = new SettingsStore(context);
		final WindowSettings.FloatStyle binder = new WindowSettings.FloatStyle(store, layoutType);
		final Context settingsContext = windowView.getContext();
		final SettingsStore settingsStore = new SettingsStore(settingsContext);
		final WindowSettings settings = new WindowSettings(settingsStore, layoutType);
		this.context = windowView.getContext();
		this.layoutType = layoutType;
		// bindViews reads neither settings nor binder, so running it before they are assigned does
		// not change its result.
		bindViews(windowView);
		binding = null;
		// Load preference
		this.settings = settings;
		this.binder = binder;
	}

	/** Create a new OverlayPanel that is not bound to a WindowView yet. */
	public OverlayPanel(Context context, SettingsStore prefs, int layoutType) {
		// Both settings objects use the caller's store. bindViews(null) clears window and leaves
		// views unset, so bindViews must later get a real window before applyStyle is called.
		final WindowSettings.FloatStyle binder = new WindowSettings.FloatStyle(prefs, layoutType);
		final WindowSettings settings = new WindowSettings(prefs, layoutType);
		this.context = context;
		this.layoutType = layoutType;
		binding = null;
		bindViews(null);
		// Load preference
		this.settings = settings;
		this.binder = binder;
	}

	/**
	 * Returns a pair of font sizes based on the saved fontSize code.
	 *
	 * @return Primary text size [0] and secondary text size [1].
	 */
	public final float[] getTextSizes() {
		// fontSize is matched exactly, and only 10, 25, 40, 55, 70 and 85 have their own
		// dimensions, so a saved 30 falls to the default pair. getDimension returns pixels, which
		// is why callers set sizes in COMPLEX_UNIT_PX.
		return switch (settings.fontSize) {
			case 10 -> new float[] {
					context.getResources().getDimension(R.dimen.text_size_10_primary),
					context.getResources().getDimension(R.dimen.text_size_10_secondary)
			};
			case 25 -> new float[] {
					context.getResources().getDimension(R.dimen.text_size_25_primary),
					context.getResources().getDimension(R.dimen.text_size_25_secondary)
			};
			case 40 -> new float[] {
					context.getResources().getDimension(R.dimen.text_size_40_primary),
					context.getResources().getDimension(R.dimen.text_size_40_secondary)
			};
			case 55 -> new float[] {
					context.getResources().getDimension(R.dimen.text_size_55_primary),
					context.getResources().getDimension(R.dimen.text_size_55_secondary)
			};
			case 70 -> new float[] {
					context.getResources().getDimension(R.dimen.text_size_70_primary),
					context.getResources().getDimension(R.dimen.text_size_70_secondary)
			};
			case 85 -> new float[] {
					context.getResources().getDimension(R.dimen.text_size_85_primary),
					context.getResources().getDimension(R.dimen.text_size_85_secondary)
			};
			default -> new float[] {
					context.getResources().getDimension(R.dimen.text_size_default_primary),
					context.getResources().getDimension(R.dimen.text_size_default_secondary)
			};
		};
	}

	/**
	 * Returns icon size based on font preference.
	 *
	 * @return Icon size in pixel.
	 */
	public final float getIconSize() {
		// Uses the same fontSize codes as getTextSizes so that icons and text scale together; any
		// unlisted code gets icon_size_default.
		return switch (settings.fontSize) {
			case 10 -> context.getResources().getDimension(R.dimen.icon_size_10);
			case 25 -> context.getResources().getDimension(R.dimen.icon_size_25);
			case 40 -> context.getResources().getDimension(R.dimen.icon_size_40);
			case 55 -> context.getResources().getDimension(R.dimen.icon_size_55);
			case 70 -> context.getResources().getDimension(R.dimen.icon_size_70);
			case 85 -> context.getResources().getDimension(R.dimen.icon_size_85);
			default -> context.getResources().getDimension(R.dimen.icon_size_default);
		};
	}

	/**
	 * Returns window width based on font size preference.
	 *
	 * @return Window width in pixel.
	 */
	public int getWindowWidth() {
		// The cast truncates the pixel dimension, so 240.75 becomes 240.
		return (int) switch (settings.fontSize) {
			case 10 -> context.getResources().getDimension(R.dimen.window_width_10);
			case 25 -> context.getResources().getDimension(R.dimen.window_width_25);
			case 40 -> context.getResources().getDimension(R.dimen.window_width_40);
			case 55 -> context.getResources().getDimension(R.dimen.window_width_55);
			case 70 -> context.getResources().getDimension(R.dimen.window_width_70);
			case 85 -> context.getResources().getDimension(R.dimen.window_width_85);
			default -> context.getResources().getDimension(R.dimen.window_width_default);
		};
	}

	/** Apply the loaded {@link #settings} and {@link #binder} to the bound views. */
	public void applyStyle() {
		// The close button shows only in touchable mode; GONE also removes its space from the
		// title bar.
		final boolean isTouchable = settings.touchableMode;
		views.closeButton.setVisibility(isTouchable ? View.VISIBLE : View.GONE);
		// Set title text color and size
		views.title.setTextColor(binder.titleColor);
		final float titleSize = getTextSizes()[0];
		views.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		// Shadow radius 2.5 px, offset 1.5 px left and 0.5 px down; styleView uses the same
		// numbers so the title and the values match.
		views.title.setShadowLayer(2.5F, -1.5F, 0.5F, binder.shadowColor);
		// Update title bar background color
		final GradientDrawable titleBarBackground = (GradientDrawable) views.titleBar.getBackground();
		titleBarBackground.setColor(binder.titleBarColor);
		// Set window icon tint
		if (binder.showIcon) views.windowIcon.setImageTintList(ColorStateList.valueOf(binder.iconColor));
		// Set divider color
		views.divider.setBackgroundTintList(ColorStateList.valueOf(binder.dividerColor));
		// Set icon size
		final int iconSize = (int) getIconSize();
		if (binder.showIcon) {
			final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			views.windowIcon.setLayoutParams(iconParams);
		}
		final int valueColor = binder.textColor;
		final int shadowColor = binder.shadowColor;
		// The sizes are computed once and shared by every view of the chosen holder instead of
		// being looked up per view.
		final float[] bindSize = getTextSizes();
		final int bindIcon = (int) getIconSize();
		// Each branch casts binding to the holder for layoutType and passes all of its labels and
		// values through styleView; a holder of another type throws ClassCastException.
		switch(layoutType) {
			case 982: {
				// GPU
				final WindowViews v = (WindowViews) binding;
				List<View> listViews = Arrays.asList(v.clockLabel, v.loadLabel, v.temperatureLabel, v.clockValue, v.loadValue, v.temperatureValue);
				//style the views
				for (View vw : listViews) {
					styleView(vw, valueColor, shadowColor, bindSize, bindIcon);
				}
				break;
			}
			case 981: {
				// CPU
				final CpuViews v = (CpuViews) binding;
				List<View> listViews = Arrays.asList(v.frequencyLabel, v.loadLabel, v.temperatureLabel, v.fixedLabel, v.fixedValue, v.loadValue, v.temperatureText, v.temperatureValue, v.frequencyValue);
				for (View vw : listViews) {
					styleView(vw, valueColor, shadowColor, bindSize, bindIcon);
				}
				break;
			}
			case 983: {
				// Memory
				final MemoryViews v = (MemoryViews) binding;
				List<View> listViews = Arrays.asList(v.totalLabel, v.usedLabel, v.freeLabel, v.buffersLabel, v.cachedLabel, v.totalValue, v.usedValue, v.freeValue, v.buffersValue, v.cachedValue);
				for (View vw : listViews) {
					styleView(vw, valueColor, shadowColor, bindSize, bindIcon);
				}
				break;
			}
			case 985: {
				// Storage
				final StorageViews v = (StorageViews) binding;
				// The list holds the no-data view plus 15 labels and 15 values for the five
				// volumes, 31 views in all; the five volume container views are left out.
				List<View> listViews = Arrays.asList(v.noDataView,
						v.firstTotalLabel, v.firstUsedLabel, v.firstFreeLabel,
						v.secondTotalLabel, v.secondUsedLabel, v.secondFreeLabel,
						v.thirdTotalLabel, v.thirdUsedLabel, v.thirdFreeLabel,
						v.fourthTotalLabel, v.fourthUsedLabel, v.fourthFreeLabel,
						v.fifthTotalLabel, v.fifthUsedLabel, v.fifthFreeLabel,
						v.firstTotalValue, v.firstUsedValue, v.firstFreeValue,
						v.secondTotalValue, v.secondUsedValue, v.secondFreeValue,
						v.thirdTotalValue, v.thirdUsedValue, v.thirdFreeValue,
						v.fourthTotalValue, v.fourthUsedValue, v.fourthFreeValue,
						v.fifthTotalValue, v.fifthUsedValue, v.fifthFreeValue);
				for (View vw : listViews) {
					styleView(vw, valueColor, shadowColor, bindSize, bindIcon);
				}
				break;
			}
			case 984: {
				// Network
				final NetworkViews v = (NetworkViews) binding;
				// styleView gives the network values in its rx/tx id set the secondary size; any
				// view here that is an ImageView with one of the four wifi/mobile label ids is
				// resized and tinted instead of being sized as text.
				List<View> listViews = Arrays.asList(v.receiveLabel, v.transmitLabel, v.totalReceiveLabel, v.totalTransmitLabel,
						v.totalReceiveWifiLabel, v.totalTransmitWifiLabel, v.totalReceiveMobileLabel, v.totalTransmitMobileLabel,
						v.receiveValue, v.transmitValue, v.totalReceiveValue, v.totalTransmitValue,
						v.totalReceiveWifiValue, v.totalTransmitWifiValue, v.totalReceiveMobileValue, v.totalTransmitMobileValue);
				for (View vw : listViews) {
					styleView(vw, valueColor, shadowColor, bindSize, bindIcon);
				}
				break;
			}
			// Any layoutType other than 981 to 985 is treated as battery, so binding must then be
			// a BatteryViews.
			default: {
				// Battery
				final BatteryViews v = (BatteryViews) binding;
				List<View> listViews = Arrays.asList(v.totalLabel, v.availableLabel, v.levelLabel, v.temperatureLabel, v.healthLabel,
						v.sourceLabel, v.cyclesLabel, v.currentLabel, v.voltageLabel,
						v.totalValue, v.availableValue, v.levelValue, v.temperatureValue, v.healthValue,
						v.sourceValue, v.cyclesValue, v.currentValue, v.voltageValue);
				for (View vw : listViews) {
					styleView(vw, valueColor, shadowColor, bindSize, bindIcon);
				}
				break;
			}
		}
		// Set close button tint
		views.closeButton.setImageTintList(ColorStateList.valueOf(binder.closeButtonColor));
		// Update window body background color
		final GradientDrawable miniWindowBackground = (GradientDrawable) views.body.getBackground();
		miniWindowBackground.setColor(binder.windowColor);
	}

	/**
	 * Help apply style to views.
	 *
	 * @param view View to be styled.
	 * @param valueColor Color to apply.
	 */
	public final void styleView(View view, int valueColor, int shadowColor, float[] bindSize, int bindIcon) {
		// Null entries are skipped, so a null holder field does not stop the rest of the list from
		// being styled.
		if (view != null) {
			final int id = view.getId();
			if (view instanceof TextView) {
				TextView tv = (TextView) view;
				tv.setShadowLayer(2.5F, -1.5F, 0.5F, shadowColor);
				tv.setTextColor(valueColor);
				// The size is chosen by id: the eight rx/tx value ids, such as R.id.totalRxWifi,
				// take bindSize[1], the secondary size, and every other TextView takes
				// bindSize[0].
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, switch (id) {
					case R.id.rx, R.id.tx, R.id.totalRx, R.id.totalTx, R.id.totalRxWifi, R.id.totalTxWifi, R.id.totalRxMobile, R.id.totalTxMobile -> bindSize[1];
					default -> bindSize[0];
				});
			} else if (view instanceof ImageView) {
				// ImageViews with other ids are left unchanged; only the four wifi/mobile total
				// labels become bindIcon squares tinted with the value color, so they match the
				// text.
				switch (id) {
					case R.id.text_label_total_rx_wifi, R.id.text_label_total_tx_wifi, R.id.text_label_total_rx_mobile, R.id.text_label_total_tx_mobile -> {
						final ImageView ice = (ImageView) view;
						ice.setLayoutParams(new LinearLayout.LayoutParams(bindIcon, bindIcon));
						ice.setImageTintList(ColorStateList.valueOf(valueColor));
					}
				}
			}
		}
	}

	/** Bind the title bar and body views of the given window. */
	public void bindViews(WindowView windowView) {
		// window is assigned even when null, which is how the second constructor leaves a panel
		// unbound.
		window = windowView;
		if (windowView != null) {
			// title is looked up through windowView and the rest through window, which are the
			// same object after the assignment above; findViewById returns null for an id that is
			// missing from the layout.
			views.title = windowView.findViewById(R.id.title);
			views.titleBar = window.findViewById(R.id.title_bar);
			views.divider = window.findViewById(R.id.divider);
			views.windowIcon = window.findViewById(R.id.window_icon);
			views.closeButton = window.findViewById(R.id.button_close);
			views.body = window.findViewById(R.id.body);
		}
	}

	/** Shows or hides metric views based on preferences and device support. */
	public static class MetricBinder {
		public final SettingsStore prefs;
		/**
		 * Support-flags object that bind casts by layout code: RamSettings, CpuSettings,
		 * NetworkState, GpuSettings, StorageSettings or BatterySettings.
		 */
		public final Object metrics;
		public final Object views;

		public MetricBinder(Object metrics, Object views, SettingsStore prefs) {
			this.metrics = metrics;
			this.views = views;
			this.prefs = prefs;
		}

		/**
		 * layoutId uses the same codes as OverlayPanel.layoutType, and metrics and views must be
		 * the matching types or the casts fail. Arrow cases do not fall through, so exactly one
		 * branch runs per call.
		 */
		public void bind(int layoutId) {
			switch(layoutId) {
				case 983 -> {
					// Memory
					final SettingsStore pref = prefs;
					// The cast unboxes the value, so a null result throws NullPointerException and
					// a non-Boolean result throws ClassCastException.
					final boolean totalMemory = (boolean) pref.readPreference("key_total_memory");
					final boolean usedMemory = (boolean) pref.readPreference("key_used_memory");
					final boolean freeMemory = (boolean) pref.readPreference("key_free_memory");
					final boolean cachedMemory = (boolean) pref.readPreference("key_cached_memory");
					final boolean buffersMemory = (boolean) pref.readPreference("key_buffers_memory");
					final RamSettings ram = (RamSettings) metrics;
					final MemoryViews v = (MemoryViews) views;
					v.totalLabel.setVisibility(totalMemory ? View.VISIBLE : View.GONE);
					v.totalValue.setVisibility(totalMemory ? View.VISIBLE : View.GONE);
					v.usedLabel.setVisibility(usedMemory ? View.VISIBLE : View.GONE);
					v.usedValue.setVisibility(usedMemory ? View.VISIBLE : View.GONE);
					v.freeLabel.setVisibility(freeMemory ? View.VISIBLE : View.GONE);
					v.freeValue.setVisibility(freeMemory ? View.VISIBLE : View.GONE);
					// Buffers and cached rows need both the preference and device support; total,
					// used and free depend on the preference alone.
					v.buffersLabel.setVisibility(ram.buffersSupported && buffersMemory ? View.VISIBLE : View.GONE);
					v.buffersValue.setVisibility(ram.buffersSupported && buffersMemory ? View.VISIBLE : View.GONE);
					v.cachedLabel.setVisibility(ram.cachedSupported && cachedMemory ? View.VISIBLE : View.GONE);
					v.cachedValue.setVisibility(ram.cachedSupported && cachedMemory ? View.VISIBLE : View.GONE);
				}
				case 981 -> {
					// CPU
					final CpuMetrics m = new CpuMetrics(prefs);
					final CpuSettings s = (CpuSettings) metrics;
					final CpuViews v = (CpuViews) views;
					// Without temperature support both temperature forms are hidden. With support,
					// tempMode 0 uses the single temperatureText view and any other mode uses the
					// label/value row, and the other form is hidden so the temperature never
					// appears twice.
					if (s.temperatureSupported) {
						if (s.tempMode != 0) {
							// Temperature shown as its own row
							m.setViewVisible(v.temperatureText, false);
							m.setRowVisible(v.temperatureLabel, v.temperatureValue, m.cpuTemp);
						} else {
							// Temperature shown in the single view
							m.setViewVisible(v.temperatureText, m.cpuTemp);
							m.setRowVisible(v.temperatureLabel, v.temperatureValue, false);
						}
					} else {
						m.setViewVisible(v.temperatureText, false);
						m.setRowVisible(v.temperatureLabel, v.temperatureValue, false);
					}
					// Handle load vs fallback to show frequency
					if (s.loadSupported) {
						m.setRowVisible(v.loadLabel, v.loadValue, m.cpuLoad);
						m.setRowVisible(v.frequencyLabel, v.frequencyValue, false);
					} else if (s.frequencyUsageSupported) {
						m.setRowVisible(v.loadLabel, v.loadValue, false);
						m.setRowVisible(v.frequencyLabel, v.frequencyValue, m.cpuFrequencyUsage);
					} else {
						m.setRowVisible(v.loadLabel, v.loadValue, false);
						m.setRowVisible(v.frequencyLabel, v.frequencyValue, false);
					}
				}
				case 984 -> {
					// Network
					final NetworkMetrics m = new NetworkMetrics(prefs);
					final NetworkState s = (NetworkState) metrics;
					final NetworkViews v = (NetworkViews) views;
					m.setRowVisible(v.receiveLabel, v.receiveValue, m.receiveNetwork);
					m.setRowVisible(v.transmitLabel, v.transmitValue, m.transmitNetwork);
					// A dataMode above 1 lets the wifi and mobile split rows follow their
					// preferences; at 1 or below only the combined totals can show.
					if (s.dataMode > 1) {
						m.setRowVisible(v.totalReceiveLabel, v.totalReceiveValue, m.totalReceive);
						m.setRowVisible(v.totalTransmitLabel, v.totalTransmitValue, m.totalTransmit);
						m.setRowVisible(v.totalReceiveWifiLabel, v.totalReceiveWifiValue, m.totalReceiveWifi);
						m.setRowVisible(v.totalTransmitWifiLabel, v.totalTransmitWifiValue, m.totalTransmitWifi);
						m.setRowVisible(v.totalReceiveMobileLabel, v.totalReceiveMobileValue, m.totalReceiveMobile);
						m.setRowVisible(v.totalTransmitMobileLabel, v.totalTransmitMobileValue, m.totalTransmitMobile);
					} else {
						m.setRowVisible(v.totalReceiveLabel, v.totalReceiveValue, m.totalReceive);
						m.setRowVisible(v.totalTransmitLabel, v.totalTransmitValue, m.totalTransmit);
						m.setRowVisible(v.totalReceiveWifiLabel, v.totalReceiveWifiValue, false);
						m.setRowVisible(v.totalTransmitWifiLabel, v.totalTransmitWifiValue, false);
						m.setRowVisible(v.totalReceiveMobileLabel, v.totalReceiveMobileValue, false);
						m.setRowVisible(v.totalTransmitMobileLabel, v.totalTransmitMobileValue, false);
					}
				}
				case 982 -> {
					// GPU
					final SettingsStore pref = prefs;
					final boolean gpuClock = (boolean) pref.readPreference("key_gpu_clock");
					final boolean gpuLoad = (boolean) pref.readPreference("key_gpu_load");
					final boolean gpuTemp = (boolean) pref.readPreference("key_gpu_temp");
					final GpuSettings gs = (GpuSettings) metrics;
					final WindowViews v = (WindowViews) views;
					v.loadLabel.setVisibility(gs.loadSupported && gpuLoad ? View.VISIBLE : View.GONE);
					v.loadValue.setVisibility(gs.loadSupported && gpuLoad ? View.VISIBLE : View.GONE);
					v.clockLabel.setVisibility(gs.clockSupported && gpuClock ? View.VISIBLE : View.GONE);
					v.clockValue.setVisibility(gs.clockSupported && gpuClock ? View.VISIBLE : View.GONE);
					v.temperatureLabel.setVisibility(gs.tempSupported && gpuTemp ? View.VISIBLE : View.GONE);
					v.temperatureValue.setVisibility(gs.tempSupported && gpuTemp ? View.VISIBLE : View.GONE);
				}
				case 985 -> {
					// Storage
					final StorageMetrics m = new StorageMetrics(prefs);
					final StorageSettings s = (StorageSettings) metrics;
					final StorageViews v = (StorageViews) views;
					// Either an empty path array or an empty volume list counts as no data, so
					// paths present with no volumes still shows noDataView. The break leaves the
					// switch and skips the row settings below.
					if (s.storagePaths.length == 0 || s.volumeStorages.size() == 0) {
						// No data
						m.setViewVisible(v.noDataView, true);
						// Hide the rest views
						m.setViewVisible(v.firstVolumeView, false);
						m.setViewVisible(v.secondVolumeView, false);
						m.setViewVisible(v.thirdVolumeView, false);
						m.setViewVisible(v.fourthVolumeView, false);
						m.setViewVisible(v.fifthVolumeView, false);
						break;
					}
					m.setViewVisible(v.noDataView, false);
					// All five volumes share the same three total/used/free preferences, so one
					// toggle affects every volume alike.
					m.setRowVisible(v.firstTotalLabel, v.firstTotalValue, m.totalStorage);
					m.setRowVisible(v.firstUsedLabel, v.firstUsedValue, m.usedStorage);
					m.setRowVisible(v.firstFreeLabel, v.firstFreeValue, m.freeStorage);
					m.setRowVisible(v.secondTotalLabel, v.secondTotalValue, m.totalStorage);
					m.setRowVisible(v.secondUsedLabel, v.secondUsedValue, m.usedStorage);
					m.setRowVisible(v.secondFreeLabel, v.secondFreeValue, m.freeStorage);
					m.setRowVisible(v.thirdTotalLabel, v.thirdTotalValue, m.totalStorage);
					m.setRowVisible(v.thirdUsedLabel, v.thirdUsedValue, m.usedStorage);
					m.setRowVisible(v.thirdFreeLabel, v.thirdFreeValue, m.freeStorage);
					m.setRowVisible(v.fourthTotalLabel, v.fourthTotalValue, m.totalStorage);
					m.setRowVisible(v.fourthUsedLabel, v.fourthUsedValue, m.usedStorage);
					m.setRowVisible(v.fourthFreeLabel, v.fourthFreeValue, m.freeStorage);
					m.setRowVisible(v.fifthTotalLabel, v.fifthTotalValue, m.totalStorage);
					m.setRowVisible(v.fifthUsedLabel, v.fifthUsedValue, m.usedStorage);
					m.setRowVisible(v.fifthFreeLabel, v.fifthFreeValue, m.freeStorage);
				}
				// Any code outside 981 to 985 is handled as battery.
				default -> {
					// Battery
					final BatteryMetrics m = new BatteryMetrics(prefs);
					final BatterySettings s = (BatterySettings) metrics;
					final BatteryViews v = (BatteryViews) views;
					// The cycles row needs both device support and the preference; the other
					// battery rows follow their preferences alone.
					m.setRowVisible(
							v.cyclesLabel,
							v.cyclesValue,
							s.cyclesSupported && m.cyclesBattery
					);
					m.setRowVisible(v.totalLabel, v.totalValue, m.totalBattery);
					m.setRowVisible(v.availableLabel, v.availableValue, m.availableBattery);
					m.setRowVisible(v.levelLabel, v.levelValue, m.levelBattery);
					m.setRowVisible(v.temperatureLabel, v.temperatureValue, m.temperatureBattery);
					m.setRowVisible(v.healthLabel, v.healthValue, m.healthBattery);
					m.setRowVisible(v.sourceLabel, v.sourceValue, m.sourceBattery);
					m.setRowVisible(v.currentLabel, v.currentValue, m.currentBattery);
					m.setRowVisible(v.voltageLabel, v.voltageValue, m.voltageBattery);
				}
			}
		}
	}
}
