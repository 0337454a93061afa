/*
 * Groups the home-page sections: banners, contact entries (CcInfo), recommendations and one
 * Reservation.
 */
package com.pelvano.student.bean;

import java.util.List;

public class HomePageInfo
{
    List<BannerInfo> mBannerInfoList;
    List<CcInfo> mCcInfoList;
    List<Recommend> mRecommend;
    Reservation       mReservation;

    /**
     * The accessor is named getmCrInfoList but returns mCcInfoList. Each list is returned and
     * stored by reference, so changes made by a caller show up here.
     */
    public List<CcInfo> getmCrInfoList() {
        return mCcInfoList;
    }

    public void setmCrInfoList(List<CcInfo> mCcInfoList) {
        this.mCcInfoList = mCcInfoList;
    }

    public List<BannerInfo> getmBannerInfoList() {
        return mBannerInfoList;
    }

    public void setmBannerInfoList(List<BannerInfo> mBannerInfoList) {
        this.mBannerInfoList = mBannerInfoList;
    }

    public List<Recommend> getmRecommend() {
        return mRecommend;
    }

    public void setmRecommend(List<Recommend> mRecommend) {
        this.mRecommend = mRecommend;
    }

    public Reservation getmReservation() {
        return mReservation;
    }

    public void setmReservation(Reservation mReservation) {
        this.mReservation = mReservation;
    }
}
