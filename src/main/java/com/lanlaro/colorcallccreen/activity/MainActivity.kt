/*
 * Hosts three tab fragments in one container, tagged "0", "1" and "2" to match the tab numbers
 * that show() looks them up by. They are added only on first creation; after a recreate the
 * fragment manager restores them with their hidden state, so only the tab click listeners are set
 * again.
 */
package com.lanlaro.colorcallccreen.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lanlaro.colorcallccreen.R
import com.lanlaro.colorcallccreen.fragment.OnlineVideoFragment
import com.lanlaro.colorcallccreen.fragment.SettingsFragment
import com.lanlaro.colorcallccreen.fragment.TorchFragment

class MainActivity : AppCompatActivity(R.layout.activity_main) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, OnlineVideoFragment(), "0")
                .add(R.id.container, TorchFragment(), "1")
                .add(R.id.container, SettingsFragment(), "2")
                .commitNow()
            show(0)
        }
        findViewById<View>(R.id.tabThemes).setOnClickListener { show(0) }
        findViewById<View>(R.id.tabTorch).setOnClickListener { show(1) }
        findViewById<View>(R.id.tabSettings).setOnClickListener { show(2) }
    }

    // The three fragments stay attached; a tab shows its own and hides the others
    private fun show(tab: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        for (i in 0..2) {
            val fragment = supportFragmentManager.findFragmentByTag(i.toString())!!
            if (i == tab) transaction.show(fragment) else transaction.hide(fragment)
        }
        transaction.commit()
    }
}
