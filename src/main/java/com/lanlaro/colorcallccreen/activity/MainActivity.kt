package com.lanlaro.colorcallccreen.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lanlaro.colorcallccreen.R
import com.lanlaro.colorcallccreen.fragment.OnlineVideoFragment
import com.lanlaro.colorcallccreen.fragment.SettingsFragment
import com.lanlaro.colorcallccreen.fragment.TorchFragment

class MainActivity : AppCompatActivity(R.layout.activity_main) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.tabThemes).setOnClickListener { show(OnlineVideoFragment()) }
        findViewById<View>(R.id.tabTorch).setOnClickListener { show(TorchFragment()) }
        findViewById<View>(R.id.tabSettings).setOnClickListener { show(SettingsFragment()) }
        if (savedInstanceState == null) {
            show(OnlineVideoFragment())
        }
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
