package com.dorronor.waimai.activity

import androidx.appcompat.app.AppCompatActivity

/** Thin for now (the takeaway shop issue fills it in): the cart. */
class ShopCartActivity : AppCompatActivity()
