/*
 * Holds SDK start-up settings. A fluent builder collects flags, id switches, network trust
 * objects, remote config, partners and auto-track event types, and build copies them into a config
 * object that is then read through getters. The config also carries an event listener that only
 * its own setter assigns. Choosing auto-track events changes the AutoTrackManager singleton as
 * soon as the builder method is called, not at build.
 */
package app.sdk;

import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.X509TrustManager;

import sdk.event.PartnerType;
import app.tracking2.Logger;
import autotrack.AutoTrackEventType;
import autotrack.AutoTrackManager;
import config.ConfigResult;
import config.UrlConfig;
import app.tracking2.ObjectUtils;
import app.tracking2.SolarEngineUtils;

/**
 * Settings captured from a builder. Most fields are final, but the GDPR, debug, debug-model, 2G,
 * IPv6 and listener settings can change after construction. The three id flags are public and
 * writable too. Lists and other objects are shared with the builder, not copied.
 */
public final class SolarEngineConfig {
    /**
     * Fixed at construction from the builder, where it defaults to false.
     */
    public final boolean kidsAppEnabled;
    /**
     * At construction only the builder's enableDebug turns this on; afterwards setDebugMode can
     * change it either way.
     */
    public boolean debug;
    /**
     * Null unless setRemoteConfig was called on the builder.
     */
    public final ConfigResult remoteConfig;
    /**
     * Both trust objects stay null unless set on the builder; the config only stores and returns
     * them.
     */
    public final X509TrustManager trustManager;
    public final HostnameVerifier hostnameVerifier;

    /**
     * The list given to the builder, or null; the auto-track flags it implied were applied when
     * the builder received it.
     */
    public final List<AutoTrackEventType> autoTrackEventTypes;
    /**
     * Null by default, since the builder starts with no partner list.
     */
    public final List<PartnerType> partners;
    /**
     * Separate from debug, with its own setters on both the builder and the config.
     */
    public boolean debugModel;
    public boolean enable2GReporting;
    public final boolean adPersonalizationEnabled;
    public final boolean adUserDataEnabled;
    public final boolean coppaEnabled;
    /**
     * The constructor always overwrites this initializer with the builder's value, whose default
     * is also true.
     */
    public boolean enableIPv6Address = true;
    /**
     * Boxed so that null records that the builder's setter was never called; both retry switches
     * work this way.
     */
    public final Boolean disableOaidRetry;
    public final Boolean disableGaidRetry;
    /**
     * Defaults to false through the builder.
     */
    public boolean gdprArea;
    public final boolean enableDeferredDeeplink;
    /**
     * The constructor replaces each of these three initial values with the builder's, so the
     * builder's default of true is what applies unless changed there.
     */
    public boolean androidIdEnabled = true;
    public boolean oaidEnabled = true;
    public boolean imeiEnabled = true;
    public final boolean supportMultiProcess;
    /**
     * Not taken from the builder: null until setEventListener is called.
     */
    public ReportListener eventListener;
    /**
     * Stored as given; null when never set.
     */
    public final String fbAppId;
    /**
     * Null unless the builder received a UrlConfig.
     */
    public final UrlConfig customDomain;

    /**
     * Reads every builder field once, at call time, so later changes to the builder's primitive or
     * Boolean fields do not reach a config already built.
     */
    public SolarEngineConfig(SolarEngineConfigBuilder builder) {
        debug = builder.debug;
        trustManager = builder.trustManager;
        hostnameVerifier = builder.hostnameVerifier;
        debugModel = builder.debugModel;

        enable2GReporting= builder.enable2GReporting;
        enableIPv6Address = builder.enableIPv6Address;
        autoTrackEventTypes = builder.autoTrackEventTypes;
        gdprArea = builder.gdprArea;


        coppaEnabled = builder.coppaEnabled;
        kidsAppEnabled = builder.kidsAppEnabled;
        adPersonalizationEnabled = builder.adPersonalizationEnabled;
        adUserDataEnabled = builder.adUserDataEnabled;
        fbAppId = builder.fbAppId;

        enableDeferredDeeplink = builder.enableDeferredDeeplink;

        remoteConfig = builder.remoteConfig;

        androidIdEnabled = builder.androidIdEnabled;
        oaidEnabled = builder.oaidEnabled;
        imeiEnabled = builder.imeiEnabled;
        supportMultiProcess = builder.supportMultiProcess;
        partners = builder.partners;

        disableOaidRetry = builder.disableOaidRetry;
        disableGaidRetry = builder.disableGaidRetry;
        customDomain = builder.customDomain;
    }

    public boolean isGdprArea() {
        return gdprArea;
    }

    public void setGdprArea(boolean gdprArea) {
        this.gdprArea = gdprArea;
    }

    public void setEnableIPv6Address(boolean enableIPv6Address) {
        this.enableIPv6Address = enableIPv6Address;
    }

    public void setEventListener(ReportListener eventListener) {
        this.eventListener = eventListener;
    }

    public boolean isEnableIPv6Address() {
        return enableIPv6Address;
    }

    public boolean isDebugMode() {
        return debug;
    }

    /**
     * Server settings turn debug mode off for the app versions they list.
     */
    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    public boolean isEnableDeferredDeeplink() {
        return enableDeferredDeeplink;
    }

    public List<PartnerType> getPartners() {
        return partners;
    }

    public boolean isDebugModel() {
        return debugModel;
    }

    public UrlConfig getCustomDomain() {
        return customDomain;
    }

    public String getFbAppId() {
        return fbAppId;
    }

    public ConfigResult getRemoteConfig() {
        return remoteConfig;
    }

    public void setDebugModel(boolean debugModel) {
        this.debugModel = debugModel;
    }

    public boolean isCoppaEnabled() {
        return coppaEnabled;
    }

    public boolean isKidsAppEnabled() {
        return kidsAppEnabled;
    }

    public boolean isAdPersonalizationEnabled() {
        return adPersonalizationEnabled;
    }

    public boolean isAdUserDataEnabled() {
        return adUserDataEnabled;
    }

    public List<AutoTrackEventType> getAutoTrackEventTypes() {
        return autoTrackEventTypes;
    }

    public boolean isAndroidIdEnabled() {
        return androidIdEnabled;
    }

    public boolean isImeiEnabled() {
        return imeiEnabled;
    }

    public boolean isOaidEnabled() {
        return oaidEnabled;
    }

    public boolean isSupportMultiProcess() {
        return supportMultiProcess;
    }

    public Boolean getDisableOaidRetry() {
        return disableOaidRetry;
    }

    public Boolean getDisableGaidRetry() {
        return disableGaidRetry;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    public boolean isEnable2GReporting() {
        return enable2GReporting;
    }

    public ReportListener getEventListener() {
        return eventListener;
    }

    public void setEnable2GReporting(boolean enable2GReporting) {
        this.enable2GReporting = enable2GReporting;
    }

    /**
     * Prints every setting except the trust manager, hostname verifier and event listener, with
     * labels that differ from the field names, such as isGDPRArea for gdprArea.
     */
    @Override
    public String toString() {
        return "SolarEngineConfig{" +
                "debug=" + debug +
                ", isDebugModel=" + debugModel +
                ", isEnable2GReporting=" + enable2GReporting +
                ", enableIPV6Address=" + enableIPv6Address +
                ", isGDPRArea=" + gdprArea +
                ", isCoppaEnabled=" + coppaEnabled +
                ", isKidsAppEnabled=" + kidsAppEnabled +
                ", adPersonalizationEnabled=" + adPersonalizationEnabled +
                ", adUserDataEnabled=" + adUserDataEnabled +
                ", enableDeferredDeeplink=" + enableDeferredDeeplink +
                ", isSupportMultiProcess=" + supportMultiProcess +
                ", isOAIDEnabled=" + oaidEnabled +
                ", isAndroidIDEnabled=" + androidIdEnabled +
                ", isImeiEnabled=" + imeiEnabled +
                ", isDisableOAIDRetry=" + disableOaidRetry +
                ", isDisableGAIDRetry=" + disableGaidRetry +
                ", fbAppID='" + fbAppId + '\'' +
                ", customDomain=" + customDomain +
                ", autoTrackEventTypeList=" + autoTrackEventTypes +
                ", remoteConfig=" + remoteConfig +
                ", partners=" + partners +
                '}';
    }

    /**
     * Fields are public and start at the defaults shown: the three id switches and IPv6 on,
     * everything else off or null. Every setter returns the builder so calls can be chained.
     */
    public static final class SolarEngineConfigBuilder {
        public String fbAppId;
        public boolean adPersonalizationEnabled = false;
        public boolean adUserDataEnabled = false;
        public boolean enableDeferredDeeplink = false;
        public boolean debug = false;
        public ConfigResult remoteConfig;
        public List<PartnerType> partners = null;
        public boolean debugModel = false;
        public boolean enable2GReporting = false;
        public List<AutoTrackEventType> autoTrackEventTypes;
        public X509TrustManager trustManager;
        public HostnameVerifier hostnameVerifier;
        public UrlConfig customDomain;
        public boolean enableIPv6Address = true;
        public boolean gdprArea = false;
        public boolean kidsAppEnabled = false;
        public boolean coppaEnabled = false;
        public boolean supportMultiProcess = false;
        public boolean androidIdEnabled = true;
        public boolean oaidEnabled = true;
        public boolean imeiEnabled = true;
        /**
         * Both retry switches start null and are copied into the config unchanged.
         */
        public Boolean disableOaidRetry;
        public Boolean disableGaidRetry;


        public SolarEngineConfigBuilder setEnableIPv6Address(boolean enableIPv6Address) {
            this.enableIPv6Address = enableIPv6Address;
            return this;
        }

        public SolarEngineConfigBuilder setSupportMultiProcess(boolean supportMultiProcess) {
            this.supportMultiProcess = supportMultiProcess;
            return this;
        }

        /**
         * While SolarEngineUtils.isEnabled() returns true this call is ignored and the flag keeps
         * its prior value, true unless set before; the OAID and Android-ID setters below use the
         * same guard.
         */
        public SolarEngineConfigBuilder setImeiEnabled(boolean imeiEnabled) {
            if (SolarEngineUtils.isEnabled()) {
                return this;
            }
            this.imeiEnabled = imeiEnabled;
            return this;
        }

        public SolarEngineConfigBuilder setOaidEnabled(boolean oaidEnabled) {
            if (SolarEngineUtils.isEnabled()) {
                return this;
            }
            this.oaidEnabled = oaidEnabled;
            return this;
        }

        public SolarEngineConfigBuilder setAndroidIdEnabled(boolean androidIdEnabled) {
            if (SolarEngineUtils.isEnabled()) {
                return this;
            }
            this.androidIdEnabled = androidIdEnabled;
            return this;
        }

        public SolarEngineConfigBuilder setAdPersonalizationEnabled(boolean adPersonalizationEnabled) {
            this.adPersonalizationEnabled = adPersonalizationEnabled;
            return this;
        }

        public SolarEngineConfigBuilder setAdUserDataEnabled(boolean adUserDataEnabled) {
            this.adUserDataEnabled = adUserDataEnabled;
            return this;
        }


        public SolarEngineConfigBuilder setFbAppId(String fbAppId) {
            this.fbAppId = fbAppId;
            return this;
        }

        /**
         * This and setDeferredDeeplinkEnabled write the same field, so whichever runs last wins.
         */
        public SolarEngineConfigBuilder setDeferredDeeplink(boolean enableDeferredDeeplink) {
            this.enableDeferredDeeplink = enableDeferredDeeplink;
            return this;
        }

        public SolarEngineConfigBuilder setDeferredDeeplinkEnabled(boolean enableDeferredDeeplink) {
            this.enableDeferredDeeplink = enableDeferredDeeplink;
            return this;
        }

        /**
         * No builder method turns debug back off; only writing the public field can.
         */
        public SolarEngineConfigBuilder enableDebug() {
            this.debug = true;
            return this;
        }

        public SolarEngineConfigBuilder setRemoteConfig(ConfigResult remoteConfig) {
            this.remoteConfig = remoteConfig;
            return this;
        }

        /**
         * The logger argument is ignored.
         */
        public SolarEngineConfigBuilder setLogger(Logger logger) {
            return this;
        }

        public SolarEngineConfigBuilder setPartners(List<PartnerType> partners) {
            this.partners = partners;
            return this;
        }

        public SolarEngineConfigBuilder setDebugModel(boolean debugModel) {
            this.debugModel = debugModel;
            return this;
        }

        public SolarEngineConfigBuilder setEnable2GReporting(boolean enable2GReporting) {
            this.enable2GReporting = enable2GReporting;
            return this;
        }

        public SolarEngineConfigBuilder setTrustManager(X509TrustManager trustManager) {
            this.trustManager = trustManager;
            return this;
        }

        public SolarEngineConfigBuilder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        public SolarEngineConfigBuilder setGdprArea(boolean gdprArea) {
            this.gdprArea = gdprArea;
            return this;
        }

        public SolarEngineConfigBuilder setKidsAppEnabled(boolean kidsAppEnabled) {
            this.kidsAppEnabled = kidsAppEnabled;
            return this;
        }

        public SolarEngineConfigBuilder setCoppaEnabled(boolean coppaEnabled) {
            this.coppaEnabled = coppaEnabled;
            return this;
        }

        /**
         * The list is stored before any check, so a null or empty list still replaces an earlier
         * one. For a non-empty list, view-screen and click tracking are switched on in the
         * AutoTrackManager singleton right away; a list holding only AutotrackAppClick turns on
         * click tracking alone. Nothing here switches either back off, so a later call with
         * another list leaves earlier flags on.
         */
        public SolarEngineConfigBuilder setAutoTrackEventTypes(List<AutoTrackEventType> autoTrackEventTypes) {
            this.autoTrackEventTypes = autoTrackEventTypes;
            // Because of the short-circuit, isEmpty is reached only for a list that
            // ObjectUtils.isNotNull accepts.
            if (!ObjectUtils.isNotNull(autoTrackEventTypes) || autoTrackEventTypes.isEmpty()) {
                return this;
            }
            if (autoTrackEventTypes.contains(AutoTrackEventType.AutoTrackAppViewScreen)) {
                AutoTrackManager.getInstance().setViewScreenEnabled(true);
            }
            if (autoTrackEventTypes.contains(AutoTrackEventType.AutotrackAppClick)) {
                AutoTrackManager.getInstance().setClickEnabled(true);
            }
            return this;
        }

        public SolarEngineConfigBuilder setCustomDomain(UrlConfig customDomain) {
            this.customDomain = customDomain;
            return this;
        }

        /**
         * The primitive argument is boxed, so after this call the field is non-null even when
         * false is passed.
         */
        public SolarEngineConfigBuilder setDisableOaidRetry(boolean disableOaidRetry) {
            this.disableOaidRetry = disableOaidRetry;
            return this;
        }

        public SolarEngineConfigBuilder setDisableGaidRetry(boolean disableGaidRetry) {
            this.disableGaidRetry = disableGaidRetry;
            return this;
        }

        /**
         * Each call makes an independent config from the builder's current values.
         */
        public SolarEngineConfig build() {
            return new SolarEngineConfig(this);
        }
    }
}
