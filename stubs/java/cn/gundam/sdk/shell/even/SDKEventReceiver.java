// Stand-in for the channel SDK's event receiver base (not part of this project): the channel
// calls the subclass's @Subscribe methods for its events.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
