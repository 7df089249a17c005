/*
 * Turns ad events from the mediation SDK into tracking calls. reportEvent normalizes the ad's
 * network name, sends a detailed custom event through TrackingConfigurator with the ad type, ad
 * unit ID, revenue and creative ID, and then calls dispatch. dispatch joins the ad type and event
 * into one event name, passes it to l_2.cs, and invokes a static method found by reflection with
 * the app context, that name and the network. The two dispatch calls sit in separate try blocks,
 * so a failure in either is printed and reaches neither the other call nor the caller.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.appsflyer.events.AppContextHolder;
import com.appsflyer.events.TrackingConfigurator;
import com.appsflyer.l_2;

import java.lang.reflect.InvocationTargetException;

import decoder.StringDecoder;

public class AdEventReporter {

	/**
	 * Tag for the error logged when normalizeNetwork finds no mapping.
	 */
	private static String TAG = StringDecoder.decode(new byte[]{}, "");

	// Maps a mediation network name to its reporting name; unknown names are logged and returned as is.
	public static String normalizeNetwork(String network) {
		// The checks run top to bottom using case-sensitive String.equals, and the first match
		// returns, so a name repeated in a later check is never reached; a null network throws
		// NullPointerException here.
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}

		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}

		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}
		if (network.equals(StringDecoder.decode(new byte[]{}, ""))) {
			return StringDecoder.decode(new byte[]{}, "");
		}

		// An unmatched name is logged as an error and still returned unchanged, so the event is
		// reported under the raw network name.
		Log.e(TAG, StringDecoder.decode(new byte[]{}, "") + network);
		return network;
	}

	/**
	 * The ad must be non-null. Its network name is normalized once, and that result goes first to
	 * the detailed event and then to dispatch.
	 */
	public static void reportEvent(String event, String adType, MaxAd ad) {
		String normalizedNetwork = normalizeNetwork(ad.getNetworkName());

		TrackingConfigurator.logCustomEventDetailed(
				StringDecoder.decode(new byte[]{}, ""),
				adType,
				ad.getAdUnitId(),
				StringDecoder.decode(new byte[]{}, ""),
				event,
				ad.getRevenue(),
				StringDecoder.decode(new byte[]{}, ""),
				ad.getAdUnitId(),
				normalizedNetwork,
				ad.getCreativeId()
		);
		dispatch(adType, event, normalizedNetwork);
	}

	private static void dispatch(String ad_type, String event, String ad_network) {
		logEvent(event, ad_type);

		// The event name is the ad type, then a fixed separator, then the event; swapping the
		// arguments would give a different name.
		String appsflyerEvent = ad_type + StringDecoder.decode(new byte[]{}, "") + event;

		// A failure here is printed and does not stop the reflective call below.
		try {
			l_2.cs(appsflyerEvent);
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			// The class and method are looked up by name at run time and invoked with a null
			// receiver, so the target must be a static method taking Context, String, String; if
			// it is missing or throws, the exception is only printed.
			Class.forName(StringDecoder.decode(new byte[]{}, ""))
			.getMethod(StringDecoder.decode(new byte[]{}, ""), Context.class, String.class, String.class)
			.invoke(null, AppContextHolder.getContext(), appsflyerEvent, ad_network);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private static void logEvent(String event, String adType) {
	}
}
