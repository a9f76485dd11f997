/*
 * A Message that carries one problem-category detail for a detail card.
 */
package com.dorronor.common.adapter

import com.dorronor.common.model.ProblemCateDetailModel

class ProblemCateDetailMsg(val detail:ProblemCateDetailModel):Message()
