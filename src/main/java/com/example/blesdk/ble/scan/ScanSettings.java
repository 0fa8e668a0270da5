/*
 * Builds a platform ScanSettings through a thin builder whose three setters pass each value
 * unchanged to the platform builder. build() then wraps the platform result in this class.
 */
package com.example.blesdk.ble.scan;

/**
 * Scan settings, mapped onto android.bluetooth.le.ScanSettings (same constants).
 */
public class ScanSettings {
    /**
     * Package-private, so only this package can reach the platform settings object.
     */
    final android.bluetooth.le.ScanSettings settings;

    /**
     * Private, so Builder.build() is the only way to get an instance.
     */
    private ScanSettings(android.bluetooth.le.ScanSettings settings) {
        this.settings = settings;
    }

    public static class Builder {
        private final android.bluetooth.le.ScanSettings.Builder builder = new android.bluetooth.le.ScanSettings.Builder();

        public Builder setScanMode(int mode) {
            builder.setScanMode(mode);
            return this;
        }

        public Builder setMatchMode(int mode) {
            builder.setMatchMode(mode);
            return this;
        }

        public Builder setNumOfMatches(int n) {
            builder.setNumOfMatches(n);
            return this;
        }

        public ScanSettings build() {
            return new ScanSettings(builder.build());
        }
    }
}
