// Stand-in for the unserved AppMetrica SDK: the settings it is activated with.
package com.yandex.metrica;

/** The API key the SDK is activated with. */
public final class YandexMetricaConfig {
    public final String apiKey;

    private YandexMetricaConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static final class Builder {
        private final String apiKey;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(apiKey);
        }
    }
}
