/*
 * Getter-only holder of one config reply, with three nested groups for the config server, the log
 * server and the environment. The fields have no setters, so callers only read them. A group
 * missing from the reply reads as null, and a missing number as 0.
 */
package com.callalin.nexonanalyticssdk.vo;

/**
 * The config reply: where the config and log servers are, and the storage, batch and period
 * settings ("30s", "5m", "1h", or milliseconds without a unit).
 */
public class NxConfigVo {
    private ConfigServerVo configServer;
    private LogServerVo logServer;
    private EnvironmentVo environment;

    public ConfigServerVo getConfigSever() {
        return configServer;
    }

    public LogServerVo getLogServer() {
        return logServer;
    }

    public EnvironmentVo getEnvironment() {
        return environment;
    }

    public static class ConfigServerVo {
        private String protocol;
        /**
         * Each list holds host addresses and is null when the reply omits it.
         */
        private String[] addressList;

        public String getProtocol() {
            return protocol;
        }

        public String[] getAddressList() {
            return addressList;
        }
    }

    public static class LogServerVo {
        private String protocol;
        private String[] addressList;

        public String getProtocol() {
            return protocol;
        }

        public String[] getAddressList() {
            return addressList;
        }
    }

    public static class EnvironmentVo {
        /**
         * An absent capacity or chunk count reads as 0, which callers must tell apart from a real
         * setting.
         */
        private int storageCapacity;
        private int chunkCount;
        /**
         * The periods stay as text, for example "5m" or "300000". Converting them to a duration is
         * left to whoever reads them.
         */
        private String logPeriod;
        private String reloadPeriod;
        private String snapshotPeriod;

        public int getStorageCapacity() {
            return storageCapacity;
        }

        public int getChunkCount() {
            return chunkCount;
        }

        public String getLogPeriod() {
            return logPeriod;
        }

        public String getReloadPeriod() {
            return reloadPeriod;
        }

        public String getSnapshotPeriod() {
            return snapshotPeriod;
        }
    }
}
