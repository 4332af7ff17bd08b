/*
 * Builds the config URL from a protocol and a host, fetches it with the service id as a query
 * parameter, and passes any reply to the callback. The host is the region domain until setDomain
 * supplies one. setProtocol and setDomain change only what later runs fetch, not a fetch already
 * under way.
 */
package com.callalin.nexonanalyticssdk;

/**
 * Fetches the analytics config, first from the region host, later from the config server the
 * config itself names, and hands the reply to the callback.
 */
class NxConfigurationWorker implements Runnable {
    static String configURLFormat = "%s://%s/config";
    private final NxConfigurationSetupCallback callback;
    private String protocol = "https";
    private String domain;

    NxConfigurationWorker(NxConfigurationSetupCallback callback) {
        this.callback = callback;
    }

    /**
     * Only "http" or "https"; anything else keeps the protocol.
     */
    void setProtocol(String protocol) {
        if ("http".equals(protocol) || "https".equals(protocol)) this.protocol = protocol;
    }

    /**
     * An empty domain keeps the one before.
     */
    void setDomain(String domain) {
        if (!NxUtils.isNullOrEmpty(domain)) this.domain = domain;
    }

    /**
     * A bad reply is only logged, so the periodic run goes on (an exception would end it).
     */
    @Override
    public void run() {
        NxLogInfo logInfo = NxLogInfo.getInstance();
        // Once a domain is set it is used on every later run, because setDomain never puts null
        // back.
        String host = domain != null ? domain : logInfo.getRegionDomain();
        try {
            String reply = NxNetwork.getInstance().getInfo(String.format(configURLFormat, protocol, host),
                    "serviceid", logInfo.getServiceId());
            // A null reply is skipped, so the callback only ever sees replies that came back.
            if (reply != null) callback.setupConfigurationInfo(reply);
        } catch (RuntimeException e) {
            NxLogcat.e("NxConfigurationWorker.run(), Error : " + e);
        }
    }
}
