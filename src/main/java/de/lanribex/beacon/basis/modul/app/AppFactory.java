/*
 * Reads the App Center settings from the app configuration element and later starts App Center
 * analytics and crash reporting with them; build produces no module.
 */
package de.lanribex.beacon.basis.modul.app;

import android.app.Application;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class AppFactory extends AbstractFactoryConfig {

	public static String getModuleType() {
		return "de.lanribex.beacon.basis.modul.app.AppFactory";
	}

	public static void register(final BeaconCMSApp app) {
		app.addFactory(getModuleType(), new AppFactory());
	}

	private String appCenterSecret;

	@Override
	public final AbstractModule build(final Element module, final String locale) {
		// Get the AppCenter config
		final Element appCenter = (Element) module.getElementsByTagName("appcenter").item(0);
		if (appCenter != null) {
			appCenterSecret = appCenter.getAttribute("appSecret");
		}
		// no module to return
		return null;
	}

	/**
	 * Call after build, otherwise no secret is stored and nothing starts; a blank or
	 * whitespace-only secret is skipped as well.
	 */
	public void startAppCenter(final Application baseApp) {
		// start the app-center-service only if a secret is configured
		if (appCenterSecret != null && appCenterSecret.trim().length() > 0) {
			AppCenter.start(baseApp, appCenterSecret, Analytics.class, Crashes.class);
		}
	}
}
