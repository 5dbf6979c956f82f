// Stand-in for Ogury's consent manager (com.ogury.sdk:consent-manager, not served), not rebuilt here:
// why the consent form could not be shown.
package com.ogury.consent.manager.util.consent;

public class ConsentException extends Exception {
    private final String type;

    public ConsentException(String type, String message) {
        super(message);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
