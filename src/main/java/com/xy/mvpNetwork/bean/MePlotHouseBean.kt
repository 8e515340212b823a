/*
 * Carries one house record that can travel in an Intent as a Parcelable. writeToParcel and
 * createFromParcel must keep the same order of the four strings (code, selectName, name, phoneNo),
 * or fields come back swapped.
 */
package com.xy.mvpNetwork.bean

import android.os.Parcel
import android.os.Parcelable

class MePlotHouseBean {
    class Data(val code: String?, val selectName: String?, val name: String?, val phoneNo: String?) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = listOf(code, selectName, name, phoneNo).forEach(dest::writeString)

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(p: Parcel) = Data(p.readString(), p.readString(), p.readString(), p.readString())

            override fun newArray(size: Int) = arrayOfNulls<Data>(size)
        }
    }
}
