/*
 * Two enums tie each supported country and locale to a string code and a fixed int. The static
 * lookups turn an int from the bridge back into a constant by scanning values(), and return null
 * when nothing matches.
 */
package com.callalin.core.locale;

/**
 * Countries and locales the SDK knows. Their numbers cross the Unreal bridge (NPAForUnreal
 * get/setCountry, get/setLocale), so they are never changed.
 */
public class NXLocale {

    /** Code: ISO 3166-1 alpha-2, as the preferences keep it; number: ISO 3166-1 numeric. */
    public enum COUNTRY {
        Korea("KR", 410),
        Japan("JP", 392),
        UnitedStates("US", 840),
        Taiwan("TW", 158),
        Thailand("TH", 764),
        Russia("RU", 643),
        Germany("DE", 276),
        Spain("ES", 724),
        France("FR", 250),
        Italy("IT", 380),
        Turkey("TR", 792),
        Portugal("PT", 620),
        Netherlands("NL", 528),
        Poland("PL", 616);

        private final String countryCode;
        /**
         * Unique within COUNTRY, which the lookup relies on because it returns the first match.
         */
        private final int countryCodeNumber;

        COUNTRY(String countryCode, int countryCodeNumber) {
            this.countryCode = countryCode;
            this.countryCodeNumber = countryCodeNumber;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public int getCountryCodeNumber() {
            return countryCodeNumber;
        }
    }

    /** Code: language_COUNTRY, as the preferences keep it (e.g. "ko_KR"). */
    public enum LOCALE {
        /**
         * Locale numbers count from 1 to 14 in declaration order and are unrelated to the country
         * numbers: KO_KR is 1, while Korea is 410.
         */
        KO_KR("ko_KR", 1),
        JA_JP("ja_JP", 2),
        EN_US("en_US", 3),
        ZH_TW("zh_TW", 4),
        TH_TH("th_TH", 5),
        RU_RU("ru_RU", 6),
        DE_DE("de_DE", 7),
        ES_ES("es_ES", 8),
        FR_FR("fr_FR", 9),
        IT_IT("it_IT", 10),
        TR_TR("tr_TR", 11),
        PT_PT("pt_PT", 12),
        NL_NL("nl_NL", 13),
        PL_PL("pl_PL", 14);

        private final String localeCode;
        /**
         * Unique within LOCALE, like the country number, since the lookup stops at the first
         * match.
         */
        private final int localeCodeNumber;

        LOCALE(String localeCode, int localeCodeNumber) {
            this.localeCode = localeCode;
            this.localeCodeNumber = localeCodeNumber;
        }

        public String getLocaleCode() {
            return localeCode;
        }

        public int getLocaleCodeNumber() {
            return localeCodeNumber;
        }
    }

    /** Null for a number no country carries. */
    public static COUNTRY getCountryFromCodeNumber(int countryCodeNumber) {
        // Linear scan over the 14 constants: 392 returns Japan, while 0 or 999 returns null, so
        // callers must check the result before using it.
        for (COUNTRY country : COUNTRY.values()) {
            if (country.countryCodeNumber == countryCodeNumber) {
                return country;
            }
        }
        return null;
    }

    /** Null for a number no locale carries. */
    public static LOCALE getLocaleFromCodeNumber(int localeCodeNumber) {
        // 3 returns EN_US; 0 and 15 fall outside 1 to 14 and return null.
        for (LOCALE locale : LOCALE.values()) {
            if (locale.localeCodeNumber == localeCodeNumber) {
                return locale;
            }
        }
        return null;
    }
}
