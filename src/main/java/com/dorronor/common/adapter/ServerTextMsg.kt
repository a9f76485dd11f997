/*
 * A Message holding plain text that is bound with the server text layout.
 */
package com.dorronor.common.adapter

class ServerTextMsg(val text:String):Message()
