// Stand-in for the XG push SDK's XGPushShowedResult (com.tencent.android.tpush): passed to XGPushBaseReceiver's callbacks.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
