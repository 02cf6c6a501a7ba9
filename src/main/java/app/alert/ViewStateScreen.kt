package app.alert

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.MainActivity

abstract class ViewStateScreen<V : go.d_2, P : go.c_2<V>, VS : io.b_2<V>> : BaseScreen<V, P>, xl.c_2<V, P, VS> {
    /**
     * Stays null until X0 is called, and s2 returns it as is.
     */
    private var viewState: VS? = null
    private var restored = false

    constructor() : super()
    constructor(args: Bundle) : super(args)


    fun copyToClipboard(text: String?, label: String?) {
        // The nullable cast makes a missing service skip the copy, but the toast below still uses
        // a4()!! and throws when a4() is null.
        val clipboard = a4()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(label, text)
        clipboard?.setPrimaryClip(clip)
        (a4()!! as MainActivity).showSuccess("${a4()?.getString(R.string.copied)}")
    }

    override fun s2(): VS? {
        return viewState
    }
    override fun X0(viewState: VS) {
        this.viewState = viewState
    }

    override fun Q2(restored: Boolean) {
    }

    override fun h3(restored: Boolean) {
        this.restored = restored
    }

    override fun s5(): m6.d_2.d_3 {
        return xl.d_2(this)
    }
}
