/*
 * Links a presenter to its view; attachView must run before the presenter touches view.
 */
package com.xy.mvpNetwork.base

open class BasePresenter<V : IBaseView> {
    lateinit var view: V

    fun attachView(view: V) { this.view = view }
}

abstract class BaseMvpActivity<P : BasePresenter<*>> : BaseActivity() {
    lateinit var presenter: P
}
