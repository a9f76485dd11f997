/*
 * Declares Message, a sealed class with no members of its own.
 */
package com.dorronor.common.adapter

sealed class Message
