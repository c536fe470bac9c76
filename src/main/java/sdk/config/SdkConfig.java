package sdk.config;

/**
 * The configuration of one partner SDK, registered through PartnerInfo and handed to its
 * SdkAdapter.init.
 */
public abstract class SdkConfig {
}
