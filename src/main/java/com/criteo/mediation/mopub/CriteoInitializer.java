package com.criteo.mediation.mopub;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.criteo.publisher.Criteo;
import com.criteo.publisher.CriteoInitException;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;

public class CriteoInitializer {

  private final PersonalInfoManager personalInfoManager;

  public CriteoInitializer() {
    this(MoPub.getPersonalInformationManager());
  }

  CriteoInitializer(PersonalInfoManager personalInfoManager) {
    this.personalInfoManager = personalInfoManager;
  }

  /**
   * Get a builder in order to initialize Criteo.
   *
   * @param context  Application/Activity context
   * @param criteoId The Criteo identifier
   * @return A Criteo Builder ready to create an instance of Criteo.
   */
  Criteo.Builder getCriteoBuilder(Context context, String criteoId) {
    // The application context is cast to Application, so it must be one or this throws.
    return new Criteo.Builder(
            (Application) context.getApplicationContext(),
            criteoId);
  }

  /**
   * Initialize Criteo.
   * <p>
   * The MoPub consent status, if a personal info manager is available, is passed along for
   * Criteo initialization.
   *
   * @param context  Application/Activity
   * @param criteoId The Criteo identifier
   */
  public void init(Context context, String criteoId) {
    Criteo.Builder builder = getCriteoBuilder(context, criteoId);

    // Without a personal info manager, the consent status is null and is passed on as null.
    String consentStatus = personalInfoManager == null
            ? null
            : personalInfoManager.getPersonalInfoConsentStatus().name();

    Criteo criteo = null;
    try {
      // Consent goes to the builder before build and again to the built instance. A CriteoInitException from
      // building leaves criteo null and skips the second call.
      builder.mopubConsent(consentStatus);
      criteo = builder.init();
    } catch (CriteoInitException e) {
      Log.e("CriteoInitializer", "Criteo initialization failed", e);
    }
    if (criteo != null) {
      criteo.setMopubConsent(consentStatus);
    }
  }

}
