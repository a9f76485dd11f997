package com.dorronor.mall.utils

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Splits the client/index/index answer {data: {modules: [{module, ...}], list: {name: page}}}. */
object HpJsonParser {
    class ModuleWrapper(val module: String?, val element: JsonElement)

    /** The modules in page order, each with its name and its whole JSON object. */
    fun parse(json: String): List<ModuleWrapper> = data(json)?.getAsJsonArray("modules")
        ?.map { ModuleWrapper(it.asJsonObject.get("module")?.takeIf { m -> m.isJsonPrimitive }?.asString, it) } ?: emptyList()

    /** The first page of each list ("product", "waimai", "mall", "barrage") by name. */
    fun parseListItem(json: String): Map<String, JsonElement> =
        data(json)?.getAsJsonObject("list")?.entrySet()?.associate { it.key to it.value } ?: emptyMap()

    private fun data(json: String): JsonObject? = JsonParser.parseString(json).asJsonObject.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
}
