/*
 * Stand-in for the camera / encoder / RTMP SDK's event callback (the SDK is a device and no
 * registry serves it): LivePublisher reports its publish events through it.
 */
package cn.nodemedia;

public interface LivePublisherDelegate {
    void onEventCallback(int event, String msg);
}
