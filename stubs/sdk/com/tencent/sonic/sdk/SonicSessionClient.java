// Stand-in for Tencent VasSonic (com.tencent.sonic.sdk.SonicSessionClient): the WebView side of a Sonic
// session. The app uses it only as a parameter type.
package com.tencent.sonic.sdk;

public abstract class SonicSessionClient {
}
