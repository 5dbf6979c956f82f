// Stand-in for the caller-ID SDK's missing core.Refreshable: a screen the ad service can ask to redraw.
package core;

public interface Refreshable {
    void refresh();
}
