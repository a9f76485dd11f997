package com.dorronor.waimai.model

import java.io.Serializable

/** Thin for now (the takeaway shop issue fills it in): who orders together in the shop. */
class OrderingPersonBean : Serializable
