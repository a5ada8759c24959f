/*
 * Answers the far-field model checks by passing the project code to DeviceProperty, so both
 * classes always agree.
 */
package com.galsaza.model;

/** The far-field model checks under the names the older pages use; DeviceProperty answers. */
public class DeviceModels {

    public static class DeviceModelChecker {

        /**
         * True only for the project code FAR5001, in any case; null gives false.
         */
        public static boolean isFar5001(String model) {
            return DeviceProperty.Companion.isFar5001Project(model);
        }

        public static boolean isFar5002(String model) {
            return DeviceProperty.Companion.isFar5002Project(model);
        }

        public static boolean isFar5003(String model) {
            return DeviceProperty.Companion.isFar5003Project(model);
        }

        /**
         * Matches only FAR5003A, so a FAR5003A speaker is not a FAR5003 one.
         */
        public static boolean isFar5003Alt(String model) {
            return DeviceProperty.Companion.isFar5003AltProject(model);
        }
    }
}
