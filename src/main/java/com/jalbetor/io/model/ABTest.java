/*
 * A plain data model for an A/B test definition, holding its name, instance, distribution, date
 * window, hash type, on/off and persistence flags, and several string lists. Its nested Builder
 * writes into a single ABTest instance, and get hands back that same instance. The date window
 * defaults to the full span from 0 to Long.MAX_VALUE.
 */
package com.jalbetor.io.model;

import java.util.List;

/**
 * A/B Test server model
 */
public class ABTest {
    public String test;
    public int instance;
    public int distribution;
    /**
     * Together with endDate's default, an unset window covers every non-negative long value.
     */
    public long startDate = 0;
    public long endDate = Long.MAX_VALUE;
    public String hashType;
    public boolean enabled;
    public boolean persist;
    public List<String> whiteList;
    public List<String> blackList;
    public List<String> exclusiveTo;
    public List<String> dependsOn;
    public List<String> excludedCountries;
    public List<String> modelsSupported;

    /**
     * Builder used to construct ABTest
     */
    public static class Builder {
        /**
         * Created once per Builder. Every with method mutates it, so calling get twice returns the
         * same object, and later with calls also change an ABTest that was already returned.
         */
        private final ABTest test = new ABTest();

        public Builder withTestName(String testName) {
            this.test.test = testName;
            return this;
        }

        public Builder withInstance(int i) {
            this.test.instance = i;
            return this;
        }

        public Builder withDistribution(int distribution) {
            this.test.distribution = distribution;
            return this;
        }

        public Builder withStartDate(long startDate) {
            this.test.startDate = startDate;
            return this;
        }

        public Builder withEndDate(long endDate) {
            this.test.endDate = endDate;
            return this;
        }

        /**
         * Stores the enum constant's name, so hashType ends up as "userId" or "random". A null
         * argument throws NullPointerException.
         */
        public Builder withHashType(HashType hashType) {
            this.test.hashType = hashType.toString();
            return this;
        }

        public Builder withEnabled(boolean enabled) {
            this.test.enabled = enabled;
            return this;
        }

        public Builder withPersist(boolean persist) {
            this.test.persist = persist;
            return this;
        }

        /**
         * The list is stored by reference, not copied. This also holds for the other list setters.
         */
        public Builder withWhiteList(List<String> whiteList) {
            this.test.whiteList = whiteList;
            return this;
        }

        public Builder withBlackList(List<String> blackList) {
            this.test.blackList = blackList;
            return this;
        }

        public Builder withExclusiveTo(List<String> exclusiveTo) {
            this.test.exclusiveTo = exclusiveTo;
            return this;
        }

        public Builder withDependsOn(List<String> dependsOn) {
            this.test.dependsOn = dependsOn;
            return this;
        }

        public Builder withExcludedCountries(List<String> excludedCountries) {
            this.test.excludedCountries = excludedCountries;
            return this;
        }

        public Builder withModelsSupported(List<String> models) {
            this.test.modelsSupported = models;
            return this;
        }

        /**
         * Performs no validation; any field that was never set keeps its default value.
         */
        public ABTest get() {
            return this.test;
        }
    }

    /**
     * Hashing type; the names are stored as the hashType string
     */
    public enum HashType {
        userId,
        random
    }
}
