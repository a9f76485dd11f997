package com.dorronor.mall.web

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.dorronor.mall.ToastUtil
import com.dorronor.waimai.R
import com.google.gson.Gson
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * The bridge a page sees as JHAPP: JHAPP.NativeInvokeMethod(name, json) calls the WebInterface method of that
 * name with the JSON parsed into its parameter type (a String parameter takes the text as it is), on the main thread.
 */
class BasicJSInterface(private val web: WebInterface) {
    private val handler = Handler(Looper.getMainLooper())

    private fun method(name: String?): Method? = WebInterface::class.java.methods.firstOrNull { it.name == name }

    fun getMethodParamType(functionName: String?): Class<*>? = method(functionName)?.parameterTypes?.firstOrNull()

    @Throws(NoSuchMethodException::class, InvocationTargetException::class, IllegalAccessException::class)
    fun invokeMethod(functionName: String?, param: Any?) {
        val m = method(functionName) ?: throw NoSuchMethodException(functionName)
        if (m.parameterTypes.isEmpty()) m.invoke(web) else m.invoke(web, param)
    }

    @JavascriptInterface
    fun NativeInvokeMethod(methodName: String?, params: String?) {
        handler.post {
            try {
                val type = method(methodName)?.genericParameterTypes?.firstOrNull()
                invokeMethod(methodName, if (type == null || type == String::class.java) params else Gson().fromJson<Any>(params, type))
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtil.debugShow(R.string.调用本地方法出错)
            }
        }
    }

    /** Lets the page go back in its own history. */
    fun jsGobackBeforePage(wv: WebView) = wv.evaluateJavascript("history.back()", null)

    /** Hands the page the location it asked for with appNativeGetLocation. */
    fun appSetJSLocation(wv: WebView, lat: String, lng: String) =
        wv.evaluateJavascript("appSetJSLocation('$lat','$lng')", null)
}
