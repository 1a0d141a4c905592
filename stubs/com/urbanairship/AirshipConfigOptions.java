/*
 * Keeps only the production flag and the matching app key from airshipconfig.properties, while the
 * library's options also hold the app secret and other settings.
 */
package com.urbanairship;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the Urban Airship take-off options, written for this project from the calls the
 * app makes. Reads the app key and mode from assets/airshipconfig.properties.
 */
public class AirshipConfigOptions {
    public final String appKey;
    public final boolean inProduction;

    private AirshipConfigOptions(String appKey, boolean inProduction) {
        this.appKey = appKey;
        this.inProduction = inProduction;
    }

    public static class Builder {
        private final Properties properties = new Properties();
        private boolean inProduction;

        public Builder applyDefaultProperties(Context context) {
            try (InputStream in = context.getAssets().open("airshipconfig.properties")) {
                properties.load(in);
                inProduction = Boolean.parseBoolean(properties.getProperty("inProduction"));
            } catch (IOException e) {
                Logger.info("No airshipconfig.properties: " + e);
            }
            return this;
        }

        public Builder setInProduction(boolean inProduction) {
            this.inProduction = inProduction;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(
                    properties.getProperty(inProduction ? "productionAppKey" : "developmentAppKey"), inProduction);
        }
    }
}
