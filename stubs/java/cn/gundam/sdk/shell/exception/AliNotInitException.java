// Stand-in for the channel SDK's exception (not part of this project): a call made before
// initSdk.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
}
