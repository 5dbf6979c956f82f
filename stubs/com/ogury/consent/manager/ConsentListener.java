// Stand-in for Ogury's consent manager (com.ogury.sdk:consent-manager, not served), not rebuilt here:
// the answer to a consent request.
package com.ogury.consent.manager;

import com.ogury.consent.manager.util.consent.ConsentException;

public interface ConsentListener {
    void onComplete(ConsentManager.Answer answer);

    void onError(ConsentException e);
}
