// Stand-in for Google's User Messaging Platform (UMP) consent SDK, which cannot reach its server here.
package com.google.android.ump;

/** The consent request; with no server it carries nothing here. */
public final class ConsentRequestParameters {
    private ConsentRequestParameters(Builder builder) {
    }

    public static final class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
