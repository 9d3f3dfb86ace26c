// Stand-in for the Tencent search SDK's SearchParam (com.tencent.lbssearch.object.param): a keyword search
// around a point, paged.
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

public class SearchParam {

    public static class Nearby {

        Location mPoint;
        int mRadius;

        public Nearby point(Location point) {
            mPoint = point;
            return this;
        }

        public Nearby r(int radius) {
            mRadius = radius;
            return this;
        }
    }

    private String mKeyword = "";
    private Nearby mBoundary;
    private int mPageIndex = 1;
    private int mPageSize = 10;

    public SearchParam keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }

    public SearchParam boundary(Nearby boundary) {
        mBoundary = boundary;
        return this;
    }

    public SearchParam page_index(int pageIndex) {
        mPageIndex = pageIndex;
        return this;
    }

    public SearchParam page_size(int pageSize) {
        mPageSize = pageSize;
        return this;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public int getPageSize() {
        return mPageSize;
    }
}
