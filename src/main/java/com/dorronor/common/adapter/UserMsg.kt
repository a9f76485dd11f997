/*
 * A Message holding plain text that is bound with the user message layout.
 */
package com.dorronor.common.adapter

class UserMsg(val text:String):Message()
