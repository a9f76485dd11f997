package com.dorronor.common.model

/** Home module "news": the news list (NewsGlobalLayoutListener). */
class NewsComponent
