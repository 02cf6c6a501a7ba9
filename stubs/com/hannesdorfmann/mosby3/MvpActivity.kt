// Stand-in for Mosby's MvpActivity (com.hannesdorfmann.mosby3.mvp.MvpActivity), whose served 3.1.1
// build extends the old support library's AppCompatActivity: the same job over androidx. The
// presenter is created and given the view in onCreate, detached and destroyed in onDestroy.
package com.hannesdorfmann.mosby3

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

abstract class MvpActivity<V : MvpView, P : MvpPresenter<V>> : AppCompatActivity(), MvpView {

    lateinit var presenter: P

    abstract fun createPresenter(): P

    @Suppress("UNCHECKED_CAST")
    open fun getMvpView(): V = this as V

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        presenter.attachView(getMvpView())
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        presenter.destroy()
    }
}
