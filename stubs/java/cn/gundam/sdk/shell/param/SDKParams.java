// Stand-in for the channel SDK's call params (not part of this project): named values.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
