// Stand-in for the Tencent search SDK's BaseObject (com.tencent.lbssearch.httpresponse): base of all results.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
}
