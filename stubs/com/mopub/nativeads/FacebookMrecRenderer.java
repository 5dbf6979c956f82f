// Stand-in for the MoPub fork's Facebook Audience Network MREC renderer
// (com.mopub.nativeads.FacebookMrecRenderer, not in the tree): renders the adapter's native ads into
// an MREC-sized layout, as FacebookAdRenderer does.
package com.mopub.nativeads;

public class FacebookMrecRenderer extends FacebookAdRenderer {

    public FacebookMrecRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
