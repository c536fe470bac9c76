/*
 * Turns Android network state into string labels. The capability path, used by
 * getActiveTransportTypes, can return several labels for one network. The legacy path reads the
 * deprecated NetworkInfo type and returns exactly one label. Every returned list is non-empty,
 * with "none" covering the case of no connected or internet-capable network.
 */
package app.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public class NetworkTypeResolver {

    private final ConnectivityManager connectivityManager;

    public static final String WIFI = "wifi";
    public static final String MOBILE = "mobile";
    public static final String ETHERNET = "ethernet";
    public static final String BLUETOOTH = "bluetooth";
    public static final String VPN = "vpn";
    public static final String OTHER = "other";
    public static final String NONE = "none";

    public NetworkTypeResolver(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public List<String> getTransportTypes(Network network) {
        return transportTypesOf(connectivityManager.getNetworkCapabilities(network));
    }

    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public List<String> transportTypesOf(NetworkCapabilities nc) {
        List<String> result = new ArrayList<>();
        // A network without the internet capability is labelled only "none", even when it has
        // Wi-Fi or cellular transports.
        if (nc == null || !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            result.add(NONE);
            return result;
        }
        // The checks are independent, so one network can carry several labels in this fixed order;
        // a VPN over Wi-Fi, for example, yields ["wifi", "vpn"].
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
            result.add(WIFI);
        }
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) result.add(ETHERNET);
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) result.add(VPN);
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) result.add(MOBILE);
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) result.add(BLUETOOTH);
        // Reached only by networks with internet access, so one whose transports are all unlisted
        // here is labelled "other" rather than "none".
        if (result.isEmpty() && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            result.add(OTHER);
        }
        if (result.isEmpty()) {
            result.add(NONE);
        }
        return result;
    }

    public ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    public List<String> getActiveTransportTypes() {
        // Feeds the current default network through the capability path, so its labels follow the
        // rules of transportTypesOf.
        return getTransportTypes(connectivityManager.getActiveNetwork());
    }

    // Classifies the active network through the legacy NetworkInfo type.
    public final List<String> getLegacyNetworkTypes() {
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        List<String> result = new ArrayList<>();
        // A network that is present but not connected counts as "none", just like having no
        // network at all.
        if (active == null || !active.isConnected()) {
            result.add(NONE);
            return result;
        }
        switch (active.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            // WiMAX is reported under the "wifi" label, and the dial-up and high-priority mobile
            // types below share the "mobile" label.
            case ConnectivityManager.TYPE_WIMAX:
                result.add(WIFI);
                break;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                result.add(MOBILE);
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                result.add(ETHERNET);
                break;
            case ConnectivityManager.TYPE_BLUETOOTH:
                result.add(BLUETOOTH);
                break;
            case ConnectivityManager.TYPE_VPN:
                result.add(VPN);
                break;
            default:
                // Any type not listed above, including ones added in later platform versions, is
                // labelled "other".
                result.add(OTHER);
        }
        return result;
    }
}
