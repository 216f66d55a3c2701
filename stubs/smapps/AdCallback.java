/*
 * Stand-in for the ad SDK's callback type (the SDK isn't available): the screen that gets the
 * menu bar's actions.
 */
package smapps;

public interface AdCallback {

    void handleAction( int action );
}
