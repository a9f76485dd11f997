/*
 * Shows one photo, loaded from a URL, in a full-screen dialog with no title, and closes when the
 * photo or the back icon is tapped. The factory stores two optional strings in the arguments
 * bundle. onCreate reads them back into the fields, and onCreateView gives the first one to the
 * image loader. The arguments must be set before the fragment is created, which newInstance does.
 */
package com.dorronor.waimai.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class LookPhotoDialog : DialogFragment(){

    private var param1: String? = null
    private var param2: String? = null

    lateinit var onAddQuickTextListener: (text:String) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is built, or the no-title full-screen style
        // does not apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFullScreen)
        // With no arguments bundle, both params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

        fun logd(s:String){
            Log.d("jyw",s)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Clearing the decor padding lets the layout reach the screen edges.
        dialog!!.window!!.decorView.setPadding(0,0,0,0)
        // The window attributes are copied out, set to fill the screen both ways and given the
        // slide animation, then written back at the end; the changes only take effect once they
        // are reassigned.
        val lp = dialog!!.window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations =  R.style.BottomSheetDialog// 添加动画
        dialog!!.window!!.attributes = lp

        var view = inflater.inflate(R.layout.look_photo_dialogview, container, false)
        var backIv = view.findViewById<ImageView>(com.ykuai.waimai.R.id.back_iv)
        var titleTv = view.findViewById<TextView>(com.ykuai.waimai.R.id.title_tv)
        var ivPhoto = view.findViewById<ImageView>(R.id.iv_photo)

        // param1 holds the photo URL passed to newInstance.
        Utils.LoadUrlImage(context,param1,ivPhoto)

        ivPhoto.setOnClickListener {
            dismiss()
        }

        // 关闭对话框
        backIv.setOnClickListener {
            dismiss()
        }

        return view
    }




    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment LookPhotoDialog.
         */
        @JvmStatic
        fun newInstance(param1: String?=null, param2: String?=null) =
                LookPhotoDialog().apply {
                    // Null values are stored as they are, so getString later returns null for
                    // them.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
