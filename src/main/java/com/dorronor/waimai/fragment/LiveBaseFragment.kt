package com.dorronor.waimai.fragment

import androidx.fragment.app.Fragment

/** A page of LiveActivity. */
abstract class LiveBaseFragment : Fragment()
