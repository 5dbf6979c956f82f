// Stand-in for the remote code loader SDK's missing com.solberen.bidder.AppMonetConfiguration, which ClassLoaderManager calls.
package com.solberen.bidder;

/**
 * The application id the loader names when it asks for the SDK code.
 */
class AppMonetConfiguration {
    final String applicationId;

    AppMonetConfiguration(String applicationId) {
        this.applicationId = applicationId;
    }
}
