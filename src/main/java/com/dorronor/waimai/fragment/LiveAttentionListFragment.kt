package com.dorronor.waimai.fragment

/** The live rooms the user follows (client/live/follow), in LivePageFragment's rows. */
class LiveAttentionListFragment : LivePageFragment() {
    override val api = "client/live/follow"
}
