/*
 * Tells far-field models apart by comparing the project code with fixed codes, ignoring case.
 */
package com.galsaza.model;

/**
 * The far-field speaker models, told apart by the project code a speaker reports in its status.
 * Each check is null-safe and ignores case. DeviceModels.DeviceModelChecker asks the same.
 */
public class DeviceProperty {

    /**
     * The one shared checker that all callers use.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {

        public boolean isFar5001Project(String project) {
            // The literal comes first, so a null project gives false instead of throwing.
            return "FAR5001".equalsIgnoreCase(project);
        }

        public boolean isFar5002Project(String project) {
            return "FAR5002".equalsIgnoreCase(project);
        }

        public boolean isFar5003Project(String project) {
            return "FAR5003".equalsIgnoreCase(project);
        }

        public boolean isFar5003AltProject(String project) {
            // A separate exact match: "far5003a" is true here but false for isFar5003Project.
            return "FAR5003A".equalsIgnoreCase(project);
        }
    }
}
