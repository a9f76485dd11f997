package com.dorronor.shequ.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.fragment.InputValidateCodeFragment
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.activity_personal.*

/** Personal settings: a new password or a new phone, each on the code-entry screen below the entries; a change closes the settings. */
class PersonalActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal)
        for ((entry, from) in listOf(tvModifyPassword to "modifyPassword", tvChangePhone to "changeBindPhone")) {
            entry.setOnClickListener {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.flContent, InputValidateCodeFragment().apply { arguments = InputValidateCodeFragment.buildArgs(from) })
                    .commit()
            }
        }
    }
}
