// Stand-in for the Tencent search SDK's Geo2AddressResultObject (com.tencent.lbssearch.object.result).
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

public class Geo2AddressResultObject extends BaseObject {

    public static class Result {
        public String address;
    }

    public Result result;
}
