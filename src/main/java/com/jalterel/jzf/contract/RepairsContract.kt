/*
 * Defines the presenter's callbacks into its screen: houses loaded, record saved, and image
 * uploaded with its URL.
 */
package com.jalterel.jzf.contract

import com.xy.mvpNetwork.base.IBaseView
import com.xy.mvpNetwork.bean.MePlotHouseBean

interface RepairsContract {
    interface IRepairsView : IBaseView {
        fun setData(data: List<MePlotHouseBean.Data>)

        fun saveSuc()

        fun uploadSuc(url: String)
    }
}
